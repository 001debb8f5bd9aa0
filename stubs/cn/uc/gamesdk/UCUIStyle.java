// Stand-in for the UC game SDK's UI styles.
package cn.uc.gamesdk;

public enum UCUIStyle {
	STANDARD, SIMPLE_JAVA_EDITION
}
