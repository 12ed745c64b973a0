/*
 * Keeps three point lists filled by the add methods; nothing here removes points, so an instance
 * holds every point added to it. The hit tests scan from the newest point back and stop at the
 * first match. The two listing methods scan in insertion order and return new point objects in
 * tile-local pixels. is_hitfac also records the matched icon corner, which getHitfacPointX_Y reads
 * back, so that getter reflects only the latest hit test.
 */
package com.dalnovio.mapview;

import com.dalnovio.virtualtour.tourvirtual.MainActivity;

import java.util.ArrayList;

/**
 * 地图上可点击的标记，两种用法：
 * 一块瓦片上的设施图标（FacilitytagManager 按瓦片键缓存）：位置是图标左上角在瓦片内的像素；
 * 整幅地图上的景点名（MainActivity.scenictag）和微游点（MainActivity.microtourtag）：位置是最深一层
 * （Imagestate.getnLayers() - 1）的地图像素，查询时换算到给定层级。
 */
public class Clickable_tag {

	/** 微游点：sex 为 0 画女孩图标，否则画男孩图标 */
	public static class pointwithsex {
		public int x;
		public int y;
		public int sex;

		public pointwithsex(int x, int y, int sex) {
			this.x = x;
			this.y = y;
			this.sex = sex;
		}
	}

	/** 带编号的点：景点名的 tag 是 MainActivity.attrList 的下标，设施的 tag 是设施 id */
	public static class pointwithtag {
		public int x;
		public int y;
		public int tag;

		public pointwithtag(int x, int y, int tag) {
			this.x = x;
			this.y = y;
			this.tag = tag;
		}
	}

	private final ArrayList<pointwithtag> facilitytags = new ArrayList<pointwithtag>();
	private final ArrayList<pointwithtag> attrtags = new ArrayList<pointwithtag>();
	private final ArrayList<pointwithsex> microtourtags = new ArrayList<pointwithsex>();
	/** 上次 is_hitfac 点中的设施图标左上角 */
	private int[] hitfacPoint;

	/** 记下一个设施图标：(x, y) 是图标左上角在瓦片内的位置，tagId 是设施 id */
	public void addfacilitytag(int x, int y, int tagId) {
		facilitytags.add(new pointwithtag(x, y, tagId));
	}

	/**
	 * 瓦片内 (x, y) 落在哪个设施图标（FACILITY_SIZE 见方）上，返回设施 id，没有返回 -1。
	 * 图标重叠时后画的在上面，所以从后往前找。
	 */
	public int is_hitfac(int x, int y) {
		for (int i = facilitytags.size() - 1; i >= 0; i--) {
			pointwithtag p = facilitytags.get(i);
			// Both edges are inclusive, so an icon covers FACILITY_SIZE + 1 pixels on each side.
			if (x >= p.x && x <= p.x + MainActivity.FACILITY_SIZE
					&& y >= p.y && y <= p.y + MainActivity.FACILITY_SIZE) {
				hitfacPoint = new int[] { p.x, p.y };
				return p.tag;
			}
		}
		// A miss clears the stored corner, so a stale hit is never returned after it.
		hitfacPoint = null;
		return -1;
	}

	/** 上次 is_hitfac 点中的图标左上角 {x, y}；没点中为 null */
	public int[] getHitfacPointX_Y() {
		return hitfacPoint;
	}

	/** 记下一个景点名：(x, y) 为最深一层的地图像素，tag 是 MainActivity.attrList 的下标 */
	public void addattrtag(int x, int y, int tag) {
		attrtags.add(new pointwithtag(x, y, tag));
	}

	/** 记下一个微游点：(x, y) 为最深一层的地图像素；is_hit 按加入的顺序返回下标 */
	public void addmicrotourtag(int x, int y, int sex) {
		microtourtags.add(new pointwithsex(x, y, sex));
	}

	/**
	 * level 层地图像素 (x, y) 点中哪个景点名，返回其 tag，没有返回 -1。
	 * 名字画在点的上方居中，离点横竖各 FACILITY_SIZE 以内算点中。
	 */
	public int is_hitattr(int level, int x, int y) {
		double scale = scale(level);
		for (int i = attrtags.size() - 1; i >= 0; i--) {
			pointwithtag p = attrtags.get(i);
			// Tests a square of half-width FACILITY_SIZE centred on the scaled point: with scale
			// 0.5, a name stored at (400, 200) is hit for x from 200 - FACILITY_SIZE to 200 +
			// FACILITY_SIZE.
			if (Math.abs(x - p.x * scale) <= MainActivity.FACILITY_SIZE
					&& Math.abs(y - p.y * scale) <= MainActivity.FACILITY_SIZE) {
				return p.tag;
			}
		}
		return -1;
	}

	/**
	 * level 层地图像素 (x, y) 点中哪个微游点，返回其下标，没有返回 -1。
	 * 图标（MICROTOUR_SIZE 见方）横向居中于点，纵向 7/8 在点的上方，与 ImageZoomView 的画法一致。
	 */
	public int is_hit(int level, int x, int y) {
		double scale = scale(level);
		int size = MainActivity.MICROTOUR_SIZE;
		for (int i = microtourtags.size() - 1; i >= 0; i--) {
			pointwithsex p = microtourtags.get(i);
			double px = p.x * scale;
			double py = p.y * scale;
			// The sizes use integer division: if MICROTOUR_SIZE were 32, a point scaled to (100,
			// 100) would be hit for x from 84 to 116 and y from 72 to 104.
			if (x >= px - size / 2 && x <= px + size / 2
					&& y >= py - size * 7 / 8 && y <= py + size / 8) {
				// The index follows the addmicrotourtag order, so it matches a caller's own list
				// only if the points were added in that list's order.
				return i;
			}
		}
		return -1;
	}

	/** level 层瓦片 (tileX, tileY) 里的微游点，坐标换成瓦片内的像素 */
	public ArrayList<pointwithsex> scenic_positionwithsex(int level, int tileX, int tileY) {
		double scale = scale(level);
		ArrayList<pointwithsex> list = new ArrayList<pointwithsex>();
		for (int i = 0; i < microtourtags.size(); i++) {
			pointwithsex p = microtourtags.get(i);
			double px = p.x * scale;
			double py = p.y * scale;
			if (inTile(px, py, tileX, tileY)) {
				// For example, scale 0.5 and a stored point (600, 300) give (300, 150), which lies
				// in tile (1, 0) and becomes (44, 150) inside it.
				list.add(new pointwithsex((int) (px % 256.0), (int) (py % 256.0), p.sex));
			}
		}
		return list;
	}

	/** level 层瓦片 (tileX, tileY) 里的景点名，坐标换成瓦片内的像素 */
	public ArrayList<pointwithtag> scenic_positionwithtag(int level, int tileX, int tileY) {
		double scale = scale(level);
		ArrayList<pointwithtag> list = new ArrayList<pointwithtag>();
		for (int i = 0; i < attrtags.size(); i++) {
			pointwithtag p = attrtags.get(i);
			double px = p.x * scale;
			double py = p.y * scale;
			if (inTile(px, py, tileX, tileY)) {
				list.add(new pointwithtag((int) (px % 256.0), (int) (py % 256.0), p.tag));
			}
		}
		return list;
	}

	/** 最深一层像素换到 level 层的倍数 */
	private static double scale(int level) {
		// Equals 2^(level - (n - 1)) for n layers: with 4 layers, level 3 gives 1 and level 1
		// gives 0.25.
		return Math.pow(2, level) / Math.pow(2, Imagestate.getnLayers() - 1);
	}

	private static boolean inTile(double px, double py, int tileX, int tileY) {
		// Half-open ranges put a point on a shared edge in one tile only: x = 256 belongs to tile
		// 1, not tile 0.
		return px >= tileX * 256 && px < (tileX + 1) * 256
				&& py >= tileY * 256 && py < (tileY + 1) * 256;
	}
}
