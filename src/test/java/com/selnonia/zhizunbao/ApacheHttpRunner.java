package com.selnonia.zhizunbao;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with org.apache.http taken whole from httpclient: android-all keeps a few classes of
 * the platform's old client (its SSLSocketFactory among them) that don't fit httpclient's HTTPS.
 */
public class ApacheHttpRunner extends RobolectricTestRunner {
	public ApacheHttpRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The class is named too: a sandbox is shared by equal configurations, and packages left
		// out don't count in that equality.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
	}
}
