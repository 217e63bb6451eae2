/*
 * Serializable three-level location tree: a Region holds Cities and each City holds Areas. Both
 * list getters build a new list that can start with a placeholder entry. The no-argument
 * constructors make those placeholders: Region -2 with "不限", City -1 with "不限", and Area defaults
 * to -1 with "不限". City and Area are inner, non-static classes, so each instance keeps a reference
 * to an enclosing Region, and that Region is serialized along with it.
 */
package com.obnelia.yuerdashi.model2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Region implements Serializable {
	private int pId;
	private String p;
	private List<City> cList;
	
	public Region(){
		this(-2, "不限");
	}
	public Region(int pId,String province){
		this.pId = pId;
		this.p = province;
		// Only pId -1 gets a preset list; for example new Region(-1, x).getcList() returns the
		// placeholder City(-1, "不限") followed by City(-1, "全国"), both with id -1.
		if(-1 == pId){
			cList = new ArrayList<City>();
			cList.add(new City(-1, "全国"));
		}
	}

	public int getpId() {
		return pId;
	}

	public void setpId(int pId) {
		this.pId = pId;
	}

	public String getP() {
		return p;
	}

	public void setP(String province) {
		this.p = province;
	}

	/**
	 * A new list is built on each call, so adding to or removing from it leaves cList unchanged; a
	 * null or empty cList yields just the placeholder.
	 */
	public List<City> getcList() {
		List<City> list = new ArrayList<City>();
		list.add(new City());
		if(null != cList && cList.size() > 0){
			list.addAll(cList);
		}
		return list;
	}
	/**
	 * With isShow false the placeholder is skipped, so a Region with no cities returns an empty
	 * list.
	 */
	public List<City> getCList(boolean isShow) {
		List<City> list = new ArrayList<City>();
		if(isShow){
			list.add(new City());
		}
		if(null != cList && cList.size() > 0){
			list.addAll(cList);
		}
		return list;
	}

	public void setcList(List<City> cList) {
		this.cList = cList;
	}

	@Override
	public String toString() {
		return getP();
	}

	public class Area implements Serializable{
		private int aId = -1;
		private String a = "不限";
		
		public int getaId() {
			return aId;
		}
		public void setaId(int aId) {
			this.aId = aId;
		}
		public String getA() {
			return a;
		}
		public void setA(String area) {
			this.a = area;
		}
		@Override
		public String toString() {
			return getA();
		}
	}

	public class City implements Serializable{
		private int cId;
		private String c;
		private List<Area> aList;

		public City(){
			this(-1,"不限");
		}
		public City(int cId,String city){
			this.cId = cId;
			this.c = city;
		}
		public int getcId() {
			return cId;
		}
		public void setcId(int cId) {
			this.cId = cId;
		}
		public String getC() {
			return c;
		}
		public void setC(String city) {
			this.c = city;
		}
		public List<Area> getaList() {
			List<Area> list = new ArrayList<Area>();
			list.add(new Area());
			if(null != aList && aList.size() > 0){
				list.addAll(aList);
			}
			return list;
		}
		public List<Area> getAList(boolean isShow) {
			List<Area> list = new ArrayList<Area>();
			if(isShow){
				list.add(new Area());
			}
			if(null != aList && aList.size() > 0){
				list.addAll(aList);
			}
			return list;
		}
		public void setaList(List<Area> aList) {
			this.aList = aList;
		}
		@Override
		public String toString() {
			return getC();
		}
		
	}

}
