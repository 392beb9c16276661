/*
 * Checked exception for MP3 handling failures, created with or without a message.
 */
package normera;

public class MP3Exception extends Exception{

	private static final long serialVersionUID = -6734334312288901229L;
	public MP3Exception(){
		super();
	}

	public MP3Exception(String s){
		super(s);
	}
}
