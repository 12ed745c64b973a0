/*
 * Shows one or more images full screen in a swipeable gallery and closes on a single tap or the
 * back key. onCreate reads the image path, url, type tag and optional list from the launching
 * intent and fills the gallery adapter. onItemSelected tracks the shown index, which
 * onSingleTapConfirmed returns to the caller as the result when a list was passed. The same exit
 * path plays an exit animation picked by the caller's "position" extra. onTouch turns a two-finger
 * pinch into a resize of the selected gallery item.
 */
package com.dalnovio.virtualtour;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.FloatMath;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.dalnovio.util.MyLog;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.util.imageview.GalleryAdapter;
import com.dalnovio.util.imageview.MyGallery;
import com.dalnovio.virtualtour.scenic.AttractionCommentActivity;

import java.util.ArrayList;

/**
 * @ClassName: FullScreamActivity
 * @Description: 全屏显示
 */
public class FullScreamActivity extends Activity implements View.OnTouchListener, MyGallery.SingleTapConfirmedListener, AdapterView.OnItemSelectedListener {
    
    private String filePath = ""; // 图片（本地）路径
    
    private Bitmap bitmap;
    private int screenWidth;
    private int screenHeight;
    
    /**
     * Finger distance at the last applied step of a pinch; each applied step compares the new
     * distance against it and then moves it forward.
     */
    float beforeLenght = 0.0f;
    float afterLenght = 0.0f;
    boolean isScale = false;
    /**
     * Zoom factor kept across gestures and moves, so a new pinch starts from the size the last one
     * left.
     */
    float currentScale = 1.0f;
    private int backPosition = -1; // 动画值
    
    /**
     * Whether the caller passed a whole list; it decides both the adapter contents and whether a
     * result is set on exit.
     */
    private boolean havemore = false;
    private int gallySelectPosition = 0;
    private MyGallery gallery;
    private ArrayList<String> imagesUrlList;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fullscream);
        
        Display display = getWindowManager().getDefaultDisplay();
        if (display == null) {
            finish();
            return;
        }
        
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        
        // The gallery's static size fields are set before the adapter exists, so they hold the
        // screen size by the time items are laid out.
        MyGallery.controllerViewWidth = screenWidth;
        MyGallery.controllerViewHeight = screenHeight;
        
        Bundle bundel = getIntent().getExtras();
        int gallyIndex = 0;
        String tag = null;
        String fileUrl = null;
        try {
            tag = bundel.getString("TAG");
            filePath = bundel.getString("filePath"); // 图片（本地）路径
            fileUrl = bundel.getString("fileurl");
            // getInt returns 0 when "position" is absent, and 0 turns off both the custom back
            // handling and the exit animation.
            backPosition = bundel.getInt("position"); // 动画值
            
            havemore = bundel.getBoolean("havemore", false);
            if (havemore) {
                imagesUrlList = bundel.getStringArrayList("filePathList");
                gallyIndex = bundel.getInt("gallySelectPosition");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // With neither a local path nor a url the method stops here, so the screen stays open with
        // no adapter on the gallery.
        if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(fileUrl)) {
            return;
        }
        
        try {
            // The local file is decoded only to learn whether it loads; the bitmap is recycled at
            // the end of this block once the list has been chosen.
            bitmap = TextUtils.isEmpty(filePath) ? null : PhotoUtil.getBitMapFromSdcard(filePath);
            // The screen closes only when the file could not be read and there is neither a url
            // nor a tag to fall back on.
            if (bitmap == null && fileUrl == null && tag == null) {
                finish();
                return;
            }
            
            gallery = (MyGallery) this.findViewById(R.id.gallery);
            // Without a list, a one-item list is built: the local path if it decoded, otherwise
            // the url.
            if (!havemore) {
                imagesUrlList = new ArrayList<String>();
                if (bitmap != null) {
                    imagesUrlList.add(filePath);
                } else {
                    imagesUrlList.add(fileUrl);
                }
            }
            GalleryAdapter adapter = new GalleryAdapter(this, imagesUrlList);
            adapter.setUserAdapterType(tag);
            
            if (gallery != null) {
                gallery.setOnItemSelectedListener(this);
                gallery.setVerticalFadingEdgeEnabled(false);
                gallery.setHorizontalFadingEdgeEnabled(false);
                gallery.setSingleTapConfirmedListener(this);
                gallery.setAdapter(adapter);
                // Index 0 is already the default selection, so only other non-negative values need
                // setSelection.
                if (gallyIndex != -1) {
                    if (gallyIndex != 0) {
                        gallery.setSelection(gallyIndex);
                    }
                }
            } else {
                finish();
            }
            
            if (bitmap != null) {
                bitmap.recycle();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // With an exit animation requested, back goes through the tap handler so the same
            // result and animation are used.
            if (backPosition != 0) {
                onSingleTapConfirmed();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        
            case MotionEvent.ACTION_POINTER_DOWN:
                beforeLenght = spacing(event);
                // A start distance of 5 pixels or less is too small to measure a pinch from, so
                // scaling stays off.
                if (beforeLenght > 5f) {
                    isScale = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isScale) {
                    afterLenght = spacing(event);
                    // Once the fingers are 5 pixels or less apart the move is left unhandled.
                    if (afterLenght < 5f) {
                        return false;
                    }
                    float gapLenght = afterLenght - beforeLenght;
                    if (gapLenght == 0) {
                        break;
                    } else if (Math.abs(gapLenght) > 5f) {
                        // The change in finger distance is scaled by screen height; for example,
                        // fingers moving from 200 to 300 pixels apart on an 800-pixel-high screen
                        // give 100 / 800 = 0.125, so a scale of 1.0 becomes 1.125.
                        float scale_temp = gapLenght / screenHeight;
                        Animation myAnimation_Scale = new ScaleAnimation(currentScale, currentScale + scale_temp, currentScale, currentScale + scale_temp, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                        myAnimation_Scale.setDuration(100);
                        myAnimation_Scale.setFillAfter(true);
                        myAnimation_Scale.setFillEnabled(true);
                        currentScale += scale_temp;
                        
                        // The selected item is resized to the screen size times the new scale,
                        // which is what makes the zoom visible.
                        gallery.getSelectedView().setLayoutParams(new Gallery.LayoutParams((int) (screenWidth * currentScale), (int) (screenHeight * currentScale)));
                        beforeLenght = afterLenght;
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any extra finger ends the pinch, so the next move is ignored until a new
                // pointer goes down.
                isScale = false;
                break;
        }
        return false;
    }
    
    private float spacing(MotionEvent event) {
        // Distance between the first two pointers only; the callers use it just after a second
        // pointer is down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
    
    public void distoryBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        filePath = null;
        bitmap = null;
        distoryBitmap();
    }
    
    @Override
    public boolean onSingleTapConfirmed() {
        // The result carries the index tracked by onItemSelected, so the caller can sync to the
        // last image viewed.
        if (havemore) {
            Intent aintent = new Intent();
            aintent.setClass(this, AttractionCommentActivity.class);
            aintent.putExtra("gallySelectPosition", gallySelectPosition);
            setResult(Activity.RESULT_OK, aintent);
        }
        finish();
        // overridePendingTransition takes effect here because it runs right after finish.
        if (backPosition != 0) {
            // exit animation chosen by the caller's position
            int anim;
            switch (backPosition) {
                case 1:
                    anim = R.anim.zoom_microtour_exit_up;
                    break;
                case 2:
                    anim = R.anim.zoom_microtour_exit_center;
                    break;
                case 3:
                    anim = R.anim.zoom_microtour_exit_bottom;
                    break;
                case 4:
                    anim = R.anim.zoom_microtour_exit_bottom_2;
                    break;
                default:
                    anim = R.anim.zoom_microtour_exit_center;
                    break;
            }
            // overridePendingTransition exists from API level 5.
            if (Build.VERSION.SDK_INT >= 5) {
                overridePendingTransition(0, anim);
            }
        }
        
        return true;
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        MyLog.d("KOP", "FullScreamActivity==onItemSelected=position=>" + position);
        // Stored so the tap or back exit can report which image was last shown.
        gallySelectPosition = position;
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    
    }
}
