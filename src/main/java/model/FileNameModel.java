/*
 * Plain holder pairing an integer id with a name, both set directly.
 */
package model;

public class FileNameModel {

	public int id;
	public String name;

}
