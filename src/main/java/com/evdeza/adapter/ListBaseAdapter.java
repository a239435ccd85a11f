/*
 * Base list adapter that keeps a context and a list. The count, the items and the ids (each equal
 * to its position) come from that list, and subclasses write only getView.
 */
package com.evdeza.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.widget.BaseAdapter;

/* 描述:列表适配器基类,子类只需实现getView */
public abstract class ListBaseAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> data;

	public ListBaseAdapter(Context context, List<T> data) {
		this.context = context;
		// Goes through setData so that data is never null and getCount and clear need no null
		// check.
		setData(data);
	}

	public Context getContext() {
		return context;
	}

	public List<T> getData() {
		return data;
	}

	/** 直接使用传入的列表(null为空列表) */
	public void setData(List<T> data) {
		// setData does not call notifyDataSetChanged; callers do that after replacing the list.
		this.data = data == null ? new ArrayList<T>() : data;
	}

	public void clear() {
		// Clears the very list the caller passed in, not a copy.
		data.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0..size-1.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
