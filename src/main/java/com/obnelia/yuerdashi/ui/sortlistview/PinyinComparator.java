package com.obnelia.yuerdashi.ui.sortlistview;

import com.obnelia.yuerdashi.home.AreaSearchActivity;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		
		boolean one = !o2.getSortLetters().equals(AreaSearchActivity.LOCATION_CITY) 
				&& !o2.getSortLetters().equals(AreaSearchActivity.LATELY_CITY) 
				&& !o2.getSortLetters().equals(AreaSearchActivity.HOT_CITY);
		if(!one){
			return 1;
		}

		if (o1.getSortLetters().equals("@")
				|| o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#")
				|| o2.getSortLetters().equals("@")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
