/*
 * Builds one row per business: each call inflates a fresh adapter_core row, writes the business
 * name at that position, and shades the row brown3 on even positions and brown1 on odd ones, so
 * neighbouring rows alternate.
 */
package com.calnevel.hipminet.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calnevel.hipminet.R;
import com.calnevel.hipminet.object.BusinessObject;

import java.util.ArrayList;

public class ListAdapterCore extends ArrayAdapter<String>{
	private Context mContext;
	/**
	 * Row text comes from this list by position, not from the String items of the base adapter.
	 */
	private ArrayList<BusinessObject> listObject;

	public ListAdapterCore(Context context, int adapterCore, ArrayList<BusinessObject> listcore) {
		super(context, adapterCore);
		this.mContext = context;
		this.listObject=listcore;
	}
	 @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    // convertView is never reused, so each row starts from a newly inflated layout.
	    LayoutInflater inflater = (LayoutInflater) mContext
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    // 1. Pass the layout
	    View rowView = inflater.inflate(R.layout.adapter_core, parent, false);

	    // 2. Set the value
	    TextView textCore = (TextView) rowView.findViewById(R.id.text_core);
	    textCore.setText(listObject.get(position).getNameBuss());
	    Log.e("listObject", "listObject adapter"+listObject.get(position).getNameBuss());
	   

	    //untuk membuat warna
	    if (position % 2 == 0) {
	    	rowView.setBackgroundResource(R.color.brown3);
	    } 
	    else 
	    {
	    	rowView.setBackgroundResource(R.color.brown1);
	    }

	    return rowView;
	  }
	

}
