package com.mm.db;

import java.io.Serializable;

/**
 * A row of the alarmchannel table: alarm output num of a device, its name and its state.
 */
public class AlarmChannel implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int num;
	private int state;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
