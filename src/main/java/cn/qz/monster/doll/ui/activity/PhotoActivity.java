/*
 * Shows the saved pictures from the myFace2 folder in a grid and acts on the one selected. Tapping
 * a cell plays the click sound, records selectedPos, loads that image into a single reused
 * PreviewDialog and moves the adapter's highlight. The dialog's clicks come back to onClick. There
 * the stored path or bitmap drives opening MengActivity2, deleting through a confirm dialog,
 * sharing, or setting the wallpaper. selectedPos starts at 0 when the folder has files, so the
 * first picture counts as chosen before any tap.
 */
package cn.qz.monster.doll.ui.activity;

import common.support.media.image.io.ImageFileUtil;
import support.lib.core.util.io.FileHelper;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import app.doll.lib.core.event.ClickSoundEvent;
import lib.doll.app.core.ui.dialog.PhotoPickDialog;
import app.doll.lib.core.ui.dialog.PreviewDialog;
import lib.doll.app.core.ui.dialog.PuzzleResetDialog;
import app.doll.lib.core.ui.task.DeleteWorkListener;
import app.doll.lib.core.util.AppUtil;

import cn.qz.monster.doll.R;
import cn.qz.monster.doll.base.BaseActivity;
import cn.qz.monster.doll.ui.adapter.PhotoAdapter;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择图片页面
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public GridView gridView;
    public PhotoAdapter adapter;
    /**
     * -1 means nothing is chosen. onCreate and onItemClick set it, and the open, delete and share
     * actions read it.
     */
    public int selectedPos = -1;
    /**
     * Last image loaded by showPreview; the wallpaper action uses it and onDestroy recycles it.
     */
    public Bitmap bitmap;
    /**
     * Created on the first preview and then reused with each new bitmap.
     */
    public PreviewDialog dialog;
    public Boolean clickIsSong = false;
    public int soundId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        soundId = soundPool.load(this, R.raw.button_sound, 1);
        SharedPreferences preferences = this.getSharedPreferences("ANDROID_UTIL_CODE", Context.MODE_PRIVATE);
        // Same preferences file and default as the home screen.
        clickIsSong = preferences.getBoolean("clickIsSong", true);
        setContentView(R.layout.activity_photo_new);
        bindClickView(R.id.allClickView_left, true);

        gridView = (GridView) findViewById(R.id.makeFunc_gridView);
        // The names listed here are later passed as paths to the image loader, to File and to the
        // share call.
        String path = AppUtil.getStorageDir(getApplicationContext())+"/myFace2";
        adapter = new PhotoAdapter(this,FileHelper.listFileNames(path));
        gridView.setAdapter(adapter);
        gridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        gridView.setOnItemClickListener(this);
        // Matches the adapter, which also marks item 0 as selected when its array is not empty.
        if(adapter.getCount()>0){
            selectedPos=0;
        }
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        soundPool.release();
        if(bitmap!=null&&!bitmap.isRecycled()){
            bitmap.recycle();
            bitmap=null;
        }
        System.gc();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public final void showPreview(int pos) {
        // The image is decoded with 600 as the scaling size passed to the loader.
        bitmap=ImageFileUtil.loadScaledBitmap((String) adapter.getItem(pos),600);

        if(dialog==null){
            dialog=new PreviewDialog(this,bitmap);
            // With this activity as the listener, the dialog's button taps reach onClick below.
            dialog.clickListener=this;
        } else {
            dialog.setBitmap(bitmap);
        }
        dialog.show();
    }

    @Override
    public void onClick(View view) {

        playSound(clickIsSong,soundId);
        switch (view.getId()){
            case R.id.allClickView_left:
                finish();
                break;
            case R.id.home_exit:
                // Acts only when something is selected. MengActivity2 gets fromPhoto=true and the
                // path under "Key", and this screen finishes, so going back does not return to it.
                if(selectedPos>-1){
                    Intent intent=new Intent(this, MengActivity2.class);
                    intent.putExtra("fromPhoto",true);
                    intent.putExtra("Key", (String) adapter.getItem(selectedPos));
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.bottom_dele_btn:
                // With selectedPos at -1 the adapter returns exception text instead of a path, so
                // this check then falls through to the toast.
                if(new File((String) adapter.getItem(selectedPos)).exists()){
                    String s=(String) adapter.getItem(selectedPos);
                    PuzzleResetDialog puzzleResetDialog=new PuzzleResetDialog(this);
                    puzzleResetDialog.titleRes = R.mipmap.puzzle_dele_2;
                    // DeleteWorkListener is given this activity and the path of the selected file.
                    puzzleResetDialog.listener = new DeleteWorkListener(
                            PhotoActivity.this,
                            s);
                    puzzleResetDialog.show();
                } else {
                    Toast.makeText(this,"file not exist or not select",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bottom_share_btn:
                //分享此图片到其他app的行为
                AppUtil.shareImage( (String) adapter.getItem(selectedPos),this);
                break;
            case R.id.clickContainer:
                PhotoPickDialog photoPickDialog=new PhotoPickDialog(this,R.mipmap.reset_coin_alert);
                photoPickDialog.listener=new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        playSound(clickIsSong,soundId);
                        // Only the OK button sets the wallpaper, using the bitmap last shown in
                        // the preview. An IOException or NullPointerException is printed and no
                        // toast appears.
                        if (v.getId() == R.id.dialog_btn_ok) {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(PhotoActivity.this);
                            try {
                                wallpaperManager.setBitmap(bitmap);
                                Toast.makeText(PhotoActivity.this, PhotoActivity.this.getResources().getString(R.string.photo_pick_tig), Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e){
                                e.printStackTrace();
                            }
                        }
                    }
                };
                photoPickDialog.show();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public  void  onEvent(ClickSoundEvent event){
        clickIsSong = event.enabled;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // selectedPos is set first, then the preview loads for that position, then the highlight
        // moves to the tapped cell's frame.
        playSound(clickIsSong,soundId);
        this.selectedPos=position;
        showPreview(position);
        adapter.setSelect(position,view.findViewById(R.id.makeFunc_pickBg_item));
    }
}
