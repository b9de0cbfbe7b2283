package com.misalix.common;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class Rect extends Rectangle{

	private static final long serialVersionUID = 8497311613488971174L;

	public Rect(float x, float y, float w, float h) {
		this.x = x;
		this.y = y;
		width = w;
		height = h;
	}
	
	public static Rect centerRect(float x0, float y0, float w, float h) {
		return new Rect(x0-w/2, y0-h/2, w,h);
	}

	/**
	 * 
	 * @param other
	 * @param plus
	 * @return true plus is not empty, this do not intersect with other
	 * 	you would better add this to plust, if return true 
	 */
	private boolean minus(Rect other, Array<Rect> plus) {
		// Whatever lies outside the overlap is split into up to four rectangles. The left and
		// right strips span the full height; the top and bottom strips are only as wide as the
		// overlap, so no two pieces overlap. For example, (0,0,10,10) minus (4,4,2,2) gives
		// (0,0,4,10), (6,0,4,10), (4,0,2,4) and (4,6,2,4).
		Rectangle ss = this.intersect(other);
		if (ss == null) {
			// With no overlap, this rectangle itself is added unchanged.
			plus.add(this);
			return true;
		}
		float x, y;
		if (this.x < ss.x) {
			plus.add(new Rect(this.x, this.y, ss.x - this.x, this.height));
		}
		x = ss.x + ss.width;
		if (x < this.x + this.width) {
			plus.add(new Rect(x, this.y, this.x + this.width - x, this.height));
		}
		
		if (this.y < ss.y) {
			plus.add(new Rect(ss.x, this.y, ss.width, ss.y-this.y));
		}
		y = ss.y + ss.height;
		if (y < this.y + this.height) {
			plus.add(new Rect(ss.x, y, ss.width, this.y+this.height-y));
		}
		// False means this rectangle was cut. If it was fully covered, plus stays empty.
		return false;
	}

	/**
	 * @return center x of this rect
	 */
	public float centerX() {
		return x + width/2;
	}

	/**
	 * @return center y of this rect
	 */
	public float centerY() {
		return y + height/2;
	}

	/**
	 * @param r
	 * @return null if not intersect, the intersection otherwise.
	 */
	public Rect intersect(Rect r) {
		// Edges that only touch do not count as an intersection, so a zero-width or zero-height
		// result is never returned.
		float x, y, w, h;
		Vector2 sect = new Vector2();
		if (!this.xIntersect(r, sect)) return null;
		x = sect.x; w = sect.y - sect.x;
		if (!this.yIntersect(r, sect)) return null;
		y = sect.x; h = sect.y - sect.x;
		return new Rect(x, y, w, h);
	}

	/**
	 * resize the rect, keep the center unchanged.
	 * @param dw : delta width
	 * @param dh : delta height
	 * @return this
	 */
	public Rect resize(float dw, float dh) {
		// A negative delta shrinks the rectangle. A delta larger than the size makes the width or
		// height negative.
		x -= dw/2;
		y -= dh/2;
		this.width += dw;
		this.height += dh;
		return this;
	}

	/**
	 * return end points of x intersection axis
	 * @param r {@link Rectangle} to test
	 * @param result the end points of x intersection axis
	 * @return false if no intersection
	 */
	public boolean xIntersect(Rect r, Vector2 result) {
		float x2 = x+width;
		float rx2 = r.x + r.width;
		if (x2 <= r.x || rx2 <= x) return false;
		float a1, a2;
		// The two containment branches give the same ends that max/min would.
		if (r.x <= x && x2 <= rx2) {
			a1 = x;
			a2 = x2;
		} else if (x <= r.x && rx2 <= x2) {
			a1 = r.x;
			a2 = rx2;
		} else {
			a1 = Math.max(x, r.x);
			a2 = Math.min(x2,  rx2);
		}
		result.set(a1, a2);
		return true;
	}

	/**
	 * 同 xIntersect, 只是处理竖直方向上的点
	 * @param r
	 * @param result 用于放返回值
	 * @return true 竖直有交集
	 */
	public boolean yIntersect(Rect r, Vector2 result) {
		float y2 = y+height;
		float ry2 = r.y + r.height;
		if (y2 <= r.y || ry2 <= y) return false;
		float a1, a2;
		if (r.y <= y && y2 <= ry2) {
			a1 = y;
			a2 = y2;
		} else if (y <= r.y && ry2 <= y2) {
			a1 = r.y;
			a2 = ry2;
		} else {
			a1 = Math.max(y, r.y);
			a2 = Math.min(y2,  ry2);
		}
		result.set(a1, a2);
		return true;
	}

	/**
	 * 
	 * @param self
	 * @param others
	 * @return self
	 */
	public static Array<Rect> minus(Array<Rect> self, Array<Rect> others) {
		// Self is changed in place, and others is emptied by popping from its end. Null entries
		// are skipped. If self starts out disjoint, its pieces stay disjoint.
		Array<Rect> tmp = new Array<Rect>(8);
		Array<Rect> plus = new Array<Rect>(4);
		while (others.size != 0) {
			Rect r = others.pop();
			if (r == null) continue;
			tmp.clear();
			// Exactly the current pieces are popped, so the new pieces in tmp are only cut by the
			// next rectangle.
			for (int i = self.size-1; i >= 0; i--){
				Rect cur = self.pop();
				plus.clear();
				cur.minus(r, plus);
				tmp.addAll(plus);
			}
			self.addAll(tmp);
		}
		return self;
	}
	
	/**
	 * This rectangle itself may come back in the result if nothing overlaps it. The others array
	 * ends up empty.
	 */
	public Array<Rect> minus(Array<Rect> others) {
		Array<Rect> rs = new Array<Rect>(1);
		rs.add(this);
		return Rect.minus(rs, others);
	}

}
