/*
 * Backs the photo grid with an array of image paths. Each cell shows a thumbnail decoded at a
 * third of the screen width and cached by path, with a frame behind it that marks the selected
 * cell. pre_pos holds the selected index and viewPos the frame currently highlighted. setSelect
 * updates both, so only one frame stays marked.
 */
package cn.qz.monster.doll.ui.adapter;

import common.support.media.image.io.ImageFileUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.ads.sdk.core.util.DeviceUtil;

import cn.qz.monster.doll.R;
import cn.qz.monster.doll.ui.view.ZQImageViewRoundOval;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class PhotoAdapter extends BaseAdapter{

	public String[] pathRes;
	public LayoutInflater mInflater;

	public int pre_pos = - 1;//选择的ID
	public HashMap<String, Bitmap> list = new HashMap<String, Bitmap>();
	/**
	 * The list field holds a strong reference to the same map, so get() on this soft reference
	 * keeps returning it while the adapter lives.
	 */
	public SoftReference<HashMap<String, Bitmap>> softReference = new SoftReference<HashMap<String, Bitmap>>(list);
	public View viewPos;

	public PhotoAdapter(Context context, String[] paths) {
		this.pathRes=paths;
		this.mInflater=LayoutInflater.from(context);
		if(pathRes.length>0)pre_pos=0;
	}
	@Override
	public int getCount() {
		return pathRes.length;
	}

	@Override
	public Object getItem(int position) {
		try {
			// Out-of-range positions return the exception text rather than throwing.
			return pathRes[position];
		}catch (Exception e){
			return e.toString();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override @SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null) {
			convertView = this.mInflater.inflate(R.layout.dialog_photo_item, parent, false);
		}

		ZQImageViewRoundOval imageView = (ZQImageViewRoundOval) convertView.findViewById(R.id.makeFunc_pickBg_gridView_item_img);
		ImageView selectedFrame= (ImageView) convertView.findViewById(R.id.makeFunc_pickBg_item);

		imageView.setType(0);
		// Remembers the first frame bound, and then the frame that shows the selected item.
		// setSelect clears the highlight on whatever frame this holds.
		if(viewPos==null)viewPos=selectedFrame;
		// Each path is decoded once, and later binds of the same path reuse the cached bitmap.
		if(!softReference.get().containsKey(pathRes[position])){
			Bitmap bitmap=ImageFileUtil.loadScaledBitmap(pathRes[position], DeviceUtil.getScreenWidth()/3);
			softReference.get().put(pathRes[position],bitmap);
		}

		imageView.setImageBitmap(softReference.get().get(pathRes[position]));
		if(pre_pos==position){
			viewPos=selectedFrame;
			selectedFrame.setBackgroundResource(R.drawable.share_pick_selected);
		} else {
			selectedFrame.setBackgroundResource(R.drawable.share_pick_not_selected);
		}
		return convertView;
	}

	public void setPaths(String[] path){
		this.pathRes=path;
		// Clamps the selection to the new array. For example, pre_pos 5 with 3 new paths becomes
		// 2, and an empty array gives -1.
		if(pre_pos>=path.length)pre_pos=path.length-1;
		notifyDataSetInvalidated();
	}

	public void setSelect(int position,View view){
		if(pre_pos>-1 && viewPos != null){
			((ImageView)viewPos).setBackgroundResource(R.drawable.share_pick_not_selected);
		}
		((ImageView)view).setBackgroundResource(R.drawable.share_pick_selected);
		pre_pos=position;
		viewPos = view;
	}

	/**
	 * Only the index changes; cells show it on their next getView.
	 */
	public void setSelect(int position){
		this.pre_pos=position;
	}
}
