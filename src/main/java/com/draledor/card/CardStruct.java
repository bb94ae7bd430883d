/*
 * Gathers the parsed records of one card and keeps a short list of File1E entries. Only the
 * Record2702 getter creates its object on demand; the other getters return null until set, and
 * addRecord bounds the list.
 */
package com.draledor.card;

import java.util.ArrayList;
import java.util.List;

public class CardStruct {
	 ///
	 /// 这是一个作为记录自己的存储空间
	 ///
	 protected Record2702 record2702;
	 protected BusInfo bus; 
	 protected CustomInfo custom1;
	 protected CustomInfo custom2;
	 protected FavInfo fav;
	 protected RendCar rend;
	 protected StopCar stop;
	 protected List<File1E> record;

	 /**
	  * Creates an empty Record2702 on the first call, so the result is never null and update can
	  * be called on it directly.
	  */
	 public Record2702 getRecord2702() {
		 if(record2702 == null)
			 record2702 = new Record2702();
		 return record2702;
	 }

	 public void setRecord2702(Record2702 record2702) {
		this.record2702 = record2702;
	 }

	 public BusInfo getBus() {
		 return bus;
	 }

	 public void setBus(BusInfo bus) {
		 this.bus = bus;
	 }

	 public CustomInfo getCustom1() {
		 return custom1;
	 }

	 public void setCustom1(CustomInfo custom1) {
		 this.custom1 = custom1;
	 }

	 public CustomInfo getCustom2() {
		 return custom2;
	 }

	 public void setCustom2(CustomInfo custom2) {
		 this.custom2 = custom2;
	 }

	 public FavInfo getFav() {
		 return fav;
	 }

	 public void setFav(FavInfo fav) {
		 this.fav = fav;
	 }

	 public RendCar getRend() {
		 return rend;
	 }

	 public void setRend(RendCar rend) {
		 this.rend = rend;
	 }

	 public StopCar getStop() {
		 return stop;
	 }

	 public void setStop(StopCar stop) {
		 this.stop = stop;
	 }
	/**
	 * Trims the list to its first two entries by removing from the end, then appends file, so the
	 * list never holds more than three. For example, [a, b, c] plus d removes c and gives [a, b,
	 * d]. A null list is created first. Always returns true.
	 */
	public boolean addRecord(File1E file){
		if(record == null)
			record = new ArrayList<File1E>();
		for(int i=record.size()-1;i>=2;i--)
			record.remove(i);
		record.add(file);
		return true;
	}
	public List<File1E> getRecord() {
		return record;
	}
	public void setRecord(List<File1E> record) {
		this.record = record;
	}
}
