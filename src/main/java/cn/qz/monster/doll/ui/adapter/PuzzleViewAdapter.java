/*
 * Feeds a grid of DataNode items in one of two modes. In image mode it shows the user's own
 * pictures and other items that may be locked behind a coin price; in color mode it shows color
 * swatches. Cells are sized from the screen width in 480-wide units and bound in getView. getView
 * also resolves a pending selection set by setSelect(String) or setSelect(colors, sence): the
 * first row whose icon, or scene and colors, match becomes select, and the pending values are
 * cleared. Delete and edit buttons on own pictures after the first carry their position as a tag
 * and call back into onClick.
 */
package cn.qz.monster.doll.ui.adapter;

import common.support.media.image.io.ImageFileUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.doll.lib.core.util.AppUtil;
import app.ads.sdk.core.util.DeviceUtil;

import cn.qz.monster.doll.R;
import cn.qz.monster.doll.gson.DataNode;
import cn.qz.monster.doll.ui.activity.MengActivity1;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PuzzleViewAdapter  extends BaseAdapter implements View.OnClickListener {

	public static final int TYPE_IMAGE=1;
	public static final int TYPE_COLOR=2;

	/**
	 * Either TYPE_IMAGE or TYPE_COLOR; getView picks its layout and binding from it.
	 */
	public int Type=TYPE_IMAGE;
	public int TabPos=0;

	public ArrayList<DataNode> photos=new ArrayList<DataNode>();
	/**
	 * select is the highlighted row, -1 for none. setSelect(int) copies the old select into
	 * preSelect, while a match in getView sets both to the matched row.
	 */
	public int select=-1;
	public int preSelect=-1;

	/**
	 * Pending selection criteria. getView compares rows against them while select is -1 and clears
	 * them on the first match.
	 */
	public String initIcon=null;
	public List<Integer> initColorFrom=null;
	public List<List<Integer>> initColorFroms=null;
	public int initSence=-1;

	public Context context;
	public LayoutInflater mInflater;

	public int screenW;
	public int viewW;
	public int viewH;
	/**
	 * These view fields refer to the most recently bound cell and are overwritten on every
	 * getView.
	 */
	public ImageView imageView;

	// ad id
	public View imageAds=null;
	public TextView imageAdsCoin=null;

	// del
	public RelativeLayout relativeLayout=null;
	public ImageView imageDel=null;
	public ImageView imageEdit=null;


	public void clearCache(){
	}

	public PuzzleViewAdapter(Context context,int type,int tabPos){
		this.context=context;
		this.Type=type;
		this.TabPos=tabPos;
		this.mInflater=LayoutInflater.from(context);
		this.screenW= DeviceUtil.getScreenWidth();
		//获取AbsListView GridView listview内item的大小。
		viewW=(screenW*115)/480;
		viewH=(screenW*115)/480;
	}

	public void setChildWidth(int w,int h){
		viewW=w;
		viewH=h;
		// w and h are in units of a 480-wide screen, so 100 on a 1080 screen gives 225 pixels.
		// Only cells inflated afterwards get the new size.
		viewW=(screenW*w)/480;
		viewH=(screenW*h)/480;
	}

	public void setLoadImageList(ArrayList<DataNode> photos){
		PuzzleViewAdapter.class.toString(); photos.size();
		clearCache();
		this.photos=photos;
		notifyDataSetChanged();
	}

	public int getCount() {
		return photos.size();
	}

	public Object getItem(int pos) {
		return photos.get(pos);
	}

	public long getItemId(int position) {
		return position;
	}

	// Own items and the others have different layouts, so the grid recycles a cell only for its kind.
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Own pictures (isPs) are type 0, and all others are type 1.
		return photos.get(position).isPs ? 0 : 1;
	}


    // 字符串資料轉成图片
    private void initFormatScore(CharSequence string, TextView textView) {
        // Each digit in the text gets an ImageSpan of its num mipmap; other characters stay as
        // text. For example, price 120 puts num_1, num_2 and num_0 over its three characters.
        SpannableStringBuilder spannance = new SpannableStringBuilder(string);
		String[] AdName = new String[10];
		for (int i=0; i<AdName.length; i++) {
			AdName[i] = i + "";
		}
		int[] AdImage = {R.mipmap.num_0, R.mipmap.num_1, R.mipmap.num_2, R.mipmap.num_3,
				R.mipmap.num_4, R.mipmap.num_5, R.mipmap.num_6,
				R.mipmap.num_7, R.mipmap.num_8, R.mipmap.num_9};
        for (int i = 0; i < AdName.length; i++) {
            // 将正则表达式与输入的字符串想对比,返回Matcher对象
            Matcher m = Pattern.compile(AdName[i]).matcher(string);
            // 找到相匹配的正则表达式
            while (m.find()) {
                // 躺到相对应的文本及图片
                spannance.setSpan(new ImageSpan(context, AdImage[i]), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
		textView.setText(spannance);
	}

	/**
	 * The layout is chosen from the row's isPs and Type only when a new view is inflated. A
	 * convertView is bound as it is: getItemViewType hands back only a cell of the row's kind.
	 */
	@SuppressLint("ResourceType")
	public View getView(final int position, View view, ViewGroup arg2) {
		if(view==null){
			if(Type==TYPE_IMAGE){
				if(photos.get(position).isPs == true){
					view=this.mInflater.inflate(R.layout.content_characters_item,arg2,false);
				} else {
					view=this.mInflater.inflate(R.layout.content_characters_item_ads,arg2,false);
				}
			}else if(Type==TYPE_COLOR){
				view=this.mInflater.inflate(R.layout.content_color_item,arg2,false);
			}
			// The fixed cell size is applied only on inflate; a recycled view keeps the size it
			// already has.
			view.setLayoutParams(new AbsListView.LayoutParams(viewW, viewH));
		}else{
			view=(FrameLayout)view;
		}

		imageView=(ImageView) view.findViewById(R.id.characters_item_image);

		Boolean isMy =photos.get(position).isPs;

		// Items that are not the user's own carry the coin tag, whose text view shows the price.
		if(!isMy){
			imageAds = view.findViewById(R.id.tag_ads_id);

			imageAdsCoin = (TextView) imageAds.findViewById( R.id.tag_coin_text );
		}else{

			relativeLayout = (RelativeLayout)view.findViewById(R.id.characters_view_tag);

			imageDel = (ImageView) view.findViewById(R.id.characters_tag_del);
			imageEdit = (ImageView) view.findViewById(R.id.characters_tag_edit);


			// The first own item gets no delete or edit buttons, and the others get their position
			// as the buttons' tag for onClick.
			if(position==0){
				relativeLayout.setVisibility(View.GONE);
			} else {
				relativeLayout.setVisibility(View.VISIBLE);
				imageDel.setTag(position);
				imageEdit.setTag(position);
				imageDel.setOnClickListener(this);
				imageEdit.setOnClickListener(this);
			}

		}
		String name=photos.get(position).getLog();

		if(Type==TYPE_IMAGE){
			String icon=photos.get(position).getIcon();

			if(isMy != true){
				if( photos.get(position).isLock()) {//锁定
					// A locked item shows its price as digit images on the coin badge, and an
					// unlocked item hides the badge.
					String str="" + photos.get(position).getPrice();
					initFormatScore( str,imageAdsCoin );
					imageAds.setBackgroundResource(R.mipmap.ads_coin);
					imageAds.setVisibility( View.VISIBLE );
				} else  {//解锁
					imageAds.setVisibility( View.GONE );
				}
			}

			// The match is a substring test: the row is chosen when initIcon contains this row's
			// icon. The pending criteria are then cleared, so no later row is chosen too.
			if(select==-1 && icon!=null && initIcon!=null){
				if(initIcon.contains(icon)){
					preSelect=position;
					select=position;
					initIcon=null;
					initColorFrom=null;
					initSence=-1;
				}
			}
			// Own pictures after the first are decoded from their icon file at cell width; every
			// other item loads by its log name through AppUtil.
			if(isMy==true && position!=0){
				Bitmap bitmap=ImageFileUtil.loadScaledBitmap(icon, viewW);
				imageView.setImageBitmap(bitmap);
			} else {
				AppUtil.loadImage(name,imageView);
			}

		}else if(Type==TYPE_COLOR){
			List<Integer> colorNode=photos.get(position).getColorNode();
			List<List<Integer>> colorNodes=photos.get(position).getColorNodes();
			List<Integer> senceNode=photos.get(position).getSenceNode();
			if(!(senceNode.contains(initSence)) && select==-1 ){
			}
			if(select==-1 && senceNode.contains(initSence)){
				if(colorNode!=null && this.initColorFrom!=null){
					equalList(colorNode,this.initColorFrom);
				}
			}
			// A color row matches only while nothing is selected and its scene list holds
			// initSence. Its single color lists must also be equal, or else all three of its color
			// lists must be equal.
			if(select==-1 && senceNode.contains(initSence) && colorNode!=null && initColorFrom!=null){
				if(equalList(colorNode,this.initColorFrom) || equalList(colorNode,this.initColorFrom,colorNodes,this.initColorFroms)){
					preSelect=position;
					select=position;
					initIcon=null;
					initColorFrom=null;
					initSence=-1;
				}
			}

			// Names for the s00 swatch, the clear image or the mc icons load as images. Any other
			// row is painted as a solid color, with its first three entries read as red, green and
			// blue.
			if(name.endsWith("/s00.png") || name.endsWith("/clear.png")||name.startsWith("icon/color/mc")){
				AppUtil.loadImage(name,imageView);
			}else{
				List<Integer> colors=photos.get(position).getColorNode();
				ColorDrawable color=new ColorDrawable(Color.rgb(colors.get(0), colors.get(1), colors.get(2)));
				imageView.setImageDrawable(color);
			}
			
			
		}
		
		// The checked background marks select and every other cell gets the unchecked one, so
		// rebinding a cell clears a highlight it had before.
		if(select==position){
			imageView.setBackgroundResource(R.drawable.layout_bg_select_checked);
		}else{
			imageView.setBackgroundResource(R.drawable.layout_bg_select_check);
		}

		return view;
	}

	public Boolean isEnabledDelete(){
		// Reads the delete flag of the last item; with an empty list, get(-1) throws.
		return photos.get(getCount()-1).getDelete();
	}

	private boolean equalList(List<Integer> list1,List<Integer> list2,
                              List<List<Integer>> list1s,List<List<Integer>> list2s){
		// Returns true only when both hold exactly three lists and each pair of lists is equal
		// under the two-list rule.
		if(list1s==null || list2s==null){return false;}
		Boolean isdel= false;
		if( list1s.size()==3&&list2s.size()==3 ){
			isdel  = equalList(list1s.get(0),list2s.get(0)) &&
					equalList(list1s.get(1),list2s.get(1))&&
					equalList(list1s.get(2),list2s.get(2))  ;
		}
		return isdel;
	}

	private boolean equalList(List<Integer> list1,List<Integer> list2){
		// Equal entries in the same order, so [255,0,0] (red) does not equal [0,255,0] (green). A
		// first element of -1 never matches. Two empty lists reach get(0) and throw.
		if( list1.equals(list2) &&
				list1.get(0)!=-1 ){
			return true;
		}
		return false;
	}

	public void setSelect(List<Integer> color,List<List<Integer>> colors,int sence){
		// Clears select, so the next binds look for a row that matches these colors and this
		// scene.
		this.select=-1;
		this.initColorFrom=color;
		this.initColorFroms=colors;
		this.initSence=sence;
	}
	public void setSelect(String initIcon){
		// Clears select, so the next binds look for a row whose icon is contained in initIcon.
		this.select=-1;
		this.initIcon=initIcon;
	}
	public void setSelect(int position){
		 this.preSelect=this.select;
		 this.select=position;
	}
	public int getSelect(){
		return select;
	}
	public int getPreSelect(){
		return preSelect;
	}
	public String getIcon(int position){
		return photos.get(position).getIcon();
	}
	
	public int getTabPos(){
		return TabPos;
	}
	public int getType(){
		return Type;
	}
	
	// del edit delegate
	public void delBtn(int position){
		// Acts only if the file exists. Then the file and the first equal item are removed, and
		// select follows its item (-1 if that item was removed).
		File photoFile = new File( photos.get(position).getIcon());
		if(photoFile.exists()){
			photoFile.delete();
			photos.remove( photos.get(position) );
			// For example, with select at 4, deleting row 2 gives 3, deleting row 4 gives -1 and
			// deleting row 6 leaves 4.
			select = position < select ? select - 1 : position == select ? -1 : select;
			notifyDataSetChanged();
		}
	}
	
	public void editBtn(int position){
		// Row 0 cannot be edited. Other rows open MengActivity1 with fromMain=true and the icon
		// path under "Key", using request code 13 so the hosting activity gets the result. The
		// context must be an Activity for the cast to work.
		if ( position > 0) {
			Intent intent=new Intent();
			intent.putExtra("fromMain", true);
			intent.putExtra("Key", photos.get(position).getIcon());
			intent.setClass(context, MengActivity1.class);
			((Activity)context).startActivityForResult(intent, 13);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// The tag is the position set in getView, so the click acts on the row the buttons were
		// last bound to.
		int position = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.characters_tag_del:
			delBtn(position);
			break;

		case R.id.characters_tag_edit:
			editBtn(position);
			break;

		default:
			break;
		}
	}

}
