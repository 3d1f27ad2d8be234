package com.lge.pdp;

public class Migration {

	/**
	 * Entry point; it only prints a fixed line.
	 */
	public static void main(String[] args) {
		System.out.println("dddd");
	}

}
