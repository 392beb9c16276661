/*
 * Mutable static screen measurements, all zero until other code assigns them.
 */
package utils;

public class Constant {
	//手机尺寸
	public static int androidWidth = 0;
	public static int androidHeight = 0;
	//标题栏高度
	public static int titleBarHeight = 0;
	//状态栏高度
	public static int statusBarHeight = 0;
	
}
