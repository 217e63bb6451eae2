/*
 * Sorts SortModel items by their sort letters with the rules LetterComparator uses: the three
 * AreaSearchActivity group keys first, then "@", then letters in string order, then "#".
 */
package com.obnelia.yuerdashi.ui.sortlistview;

import com.obnelia.yuerdashi.home.AreaSearchActivity;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		
		boolean one = !o2.getSortLetters().equals(AreaSearchActivity.LOCATION_CITY) 
				&& !o2.getSortLetters().equals(AreaSearchActivity.LATELY_CITY) 
				&& !o2.getSortLetters().equals(AreaSearchActivity.HOT_CITY);
		boolean first = !o1.getSortLetters().equals(AreaSearchActivity.LOCATION_CITY)
				&& !o1.getSortLetters().equals(AreaSearchActivity.LATELY_CITY)
				&& !o1.getSortLetters().equals(AreaSearchActivity.HOT_CITY);
		// 分组（定位、最近访问、热门）排在所有城市之前，分组之间保持原有顺序
		if(!one){
			return first ? 1 : 0;
		}
		if(!first){
			return -1;
		}

		// Equal letters tie before the "@"/"#" checks, so two "#" items compare as 0. For example,
		// "B" vs "#" gives -1 and "#" vs "A" gives 1.
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("@")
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
