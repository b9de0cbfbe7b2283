/*
 * A group that keeps the index of the selected tab, starting at -1 for none; select notifies the
 * old tab, if any, and the new one only when the index changes.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

public class TabGroup extends Group {
	int current = -1;
	
	Array<Tab> tabArray = new Array<Tab>();
	
	public static class Tab extends Group{
		Tab(){
			this.setTransform(false);
		}
		
		void onSelected(){}
		void onUnselect(){}
		
	}
	void select(int k){
		int old = this.current;
		this.current = k;
		if (old != k){
			if (old >= 0)
				tabArray.get(old).onUnselect();
			tabArray.get(k).onSelected();
		}
	}
	
	void addTab(){
		
	}

}
