/*
 * Plain holder for one user's ID, name, score and rank. It has no setters, and the no-argument
 * constructor leaves empty strings and zeros.
 */
package com.utils;

public class ScoreInfo {
	private String userID = "";
	private String userName = "";
	private int rank = 0;
	private int score = 0;
	
	public ScoreInfo(){}
	/**
	 * Arguments come as score then rank, which is the reverse of the field order.
	 */
	public ScoreInfo(String id, String uName, int sc, int rank){
		this.userID = id;
		this.userName = uName;
		this.score = sc;
		this.rank = rank;
	}
	
	public String getUserID(){
		return this.userID;
	}
	public String getUserName(){
		return this.userName;		
	}
	public int getScore(){
		return this.score;
	}
	public int getRank(){
		return this.rank;
	}
}
