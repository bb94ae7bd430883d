/*
 * Builds a list holding each digit 0 to 9 once, in random order, by drawing repeatedly and
 * skipping digits already present. main copies that list into an array and prints it, then toArray
 * sorts the array in place in descending order and prints it, and sorts it again in ascending
 * order and prints it again.
 */
package com.torsazo.icoverairload.util;

import java.util.ArrayList;
import java.util.List;

public class ToArrayRandom {
	/**
	 * Each call draws one digit from 0 to 9 by truncating Math.random()*10, adds it only if check
	 * finds it absent, and then recurses until the list holds 10 entries. A null argument is
	 * replaced by a new ArrayList; a non-null list is changed in place. A list that already has 10
	 * or more entries is returned unchanged. Recursion depth equals the number of draws, repeats
	 * included.
	 */
	public  List<Integer> get(List<Integer> list) {
		if (list == null) {
			list = new ArrayList<Integer>();
		}
		if (list.size() < 10) {
			int temp = (int) (Math.random()*10);
			boolean flag = check(list, temp);
			if (!flag) {
				list.add(temp);
			}
			get(list);
		}
		return list;
	}
	
	/**
	 * Scans the list from the start and stops at the first element equal to temp.
	 */
	public boolean check(List<Integer> list, int temp) {
		boolean flag = false;
		for (int i = 0; i < list.size(); i++) 
			if(temp == list.get(i).intValue()) {
				flag = true;
				break;
			}
		return flag;
	}
	
	/**
	 * The first bubble pass swaps when the left value is smaller, so the largest values move to
	 * the front; for example, [3,9,1] becomes [9,3,1]. The array passed in is modified in place.
	 */
	public static void toArray(int data[]) {
		int temp = 0;
		for (int i = 0; i < data.length; i++) 
			for (int j = 0; j < data.length -i -1; j++) 
				if (data[j] < data[j+1]) {
					temp = data[j];
					data[j] = data[j+1];
					data[j+1] = temp;
				}
		System.out.print("\ufffd\ufffd\ufffd\ufffd\u00f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05a3\ufffd");
		for (int i = 0; i < data.length; i++) {
			System.out.print(data[i]);
			System.out.print("  ");
		}
		
		//冒泡排序
		for (int i = 0; i < data.length; i++) 
			for (int j = 0; j < data.length -i -1; j++) 
				if (data[j] > data[j+1]) {
					// Swapping when the left value is larger reverses the descending result into
					// ascending order, so [9,3,1] becomes [1,3,9]; this is the order the second
					// printout shows.
					temp = data[j];
					data[j] = data[j+1];
					data[j+1] = temp;
				}
		System.out.println();
		System.out.print("\ufffd\ufffd\ufffd\ufffd\u00f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05a3\ufffd");
		for (int i = 0; i < data.length; i++) {
			System.out.print(data[i]);
			System.out.print("  ");
		}
	}
	
	/**
	 * Passes null so that get creates the list. It prints the generated order on one line before
	 * toArray prints the sorted results.
	 */
	public static void main(String[] args) {
		List<Integer> list = null;
		ToArrayRandom ran = new ToArrayRandom();
		list = ran.get(list);
		int data[] = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			data[i] = list.get(i).intValue();
			System.out.print(list.get(i).intValue());
			System.out.print("  ");
		}
		System.out.println();
		toArray(data);
	}
}
