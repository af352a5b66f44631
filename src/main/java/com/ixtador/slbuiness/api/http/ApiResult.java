package com.ixtador.slbuiness.api.http;

/**
 * Holds one reply: status (0 means success to ApiTask; 201 and 203 are set locally by ApiCaller),
 * an info message, and the raw data text.
 */
public class ApiResult {

	private int status;

	private String info;

	private String data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
