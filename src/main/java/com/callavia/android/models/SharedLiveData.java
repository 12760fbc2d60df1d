package com.callavia.android.models;

import androidx.lifecycle.MutableLiveData;

/** App-wide live values: isForeGround is true while the app is in the foreground. */
public class SharedLiveData {
	private static final SharedLiveData instance = new SharedLiveData();
	private final MutableLiveData<Boolean> isForeGround = new MutableLiveData<>();

	public static SharedLiveData getInstance() {
		return instance;
	}

	public MutableLiveData<Boolean> getIsForeGround() {
		return isForeGround;
	}
}
