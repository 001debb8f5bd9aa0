// Stand-in for the 91 SDK's count of apps published since a time.
package com.nd.commplatform.entry;

public class NdNewAppCount {
	private final int count;
	private final String upToTime;

	public NdNewAppCount(int count, String upToTime) {
		this.count = count;
		this.upToTime = upToTime;
	}

	public int getCount() {
		return count;
	}

	public String getUpToTime() {
		return upToTime;
	}
}
