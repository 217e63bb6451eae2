/*
 * Orders section-letter strings. The three city group keys from AreaSearchActivity come before
 * everything else, then "@" first and "#" last, and plain string order for the rest.
 */
package com.obnelia.yuerdashi.ui.sortlistview;

import com.obnelia.yuerdashi.home.AreaSearchActivity;

import java.util.Comparator;

/**
 * 通讯录比较器
 */
public class LetterComparator implements Comparator<String> {

	@Override
	public int compare(String o1, String o2) {
		boolean one = !o2.equals(AreaSearchActivity.LOCATION_CITY) 
				&& !o2.equals(AreaSearchActivity.LATELY_CITY) 
				&& !o2.equals(AreaSearchActivity.HOT_CITY);
		boolean two = !o1.equals(AreaSearchActivity.LOCATION_CITY) 
				&& !o1.equals(AreaSearchActivity.LATELY_CITY) 
				&& !o1.equals(AreaSearchActivity.HOT_CITY);
		// Here o2 is a group key: an ordinary letter o1 sorts after it, and two group keys tie.
		if(!one){
			return two ? 1 : 0;
		}
		if(!two){
			return -1;
		}

		if(o1.equals("@")
				|| o2.equals("#")){
			return -1;
		}else if(o1.equals("#")
				|| o2.equals("@")){
			return 1;
		}else{
			return o1.compareTo(o2);
		}
	}

}
