/*
 * Gson target for a level's JSON file: each public field matches a JSON key, and the initializers
 * apply when a key is absent, leaving ballNum 0 and the point arrays null.
 */
package com.dradezo.jungle.marble.blast2.level;

import com.dradezo.common.Point;

public class Levelgson {
	public int popNum = 5;
	public int speed = 50;
	public int num = 50;
	public Point[] pos;
	public int shootType = 0;
	public int ballNum;
	public Point[] rail1;
	public Point[] rail2;

	@Override
	public String toString() {
		return "Levelgson:" + popNum + "," + speed + "," + num + ","
				+ pos + "," + shootType + "," + ballNum + "," + rail1 + "," + rail2;
	}
}
