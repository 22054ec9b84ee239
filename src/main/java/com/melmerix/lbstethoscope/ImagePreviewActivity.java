/*
 * Full-screen pager that shows an array of image URLs passed by intent, opening at a chosen index.
 * showImagePrivew packs the URLs and index into an Intent, and onCreate runs initControl to read
 * them back. The adapter's constructor inflates one page per URL, and initControl then wires the
 * pager, the dot indicator and a page-change listener. Each page's image loads through the app's
 * FinalBitmap, and the load callbacks find the page again by URL. currentItem tells the layout
 * listener and the page listener which page's image control to hand to the pager.
 */
package com.melmerix.lbstethoscope;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmerix.app.AppContext;
import com.melmerix.common.HardWareProducer;
import com.melmerix.lbstethoscope.root.BaseActivity;
import com.melmerix.lbstethoscope.util.CommUtil;
import com.melmerix.widget.imagezoom.ImageControl;
import com.melmerix.widget.imagezoom.JazzyViewPager;
import com.melmerix.widget.imagezoom.PoingWidget;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.bitmap.core.IStateListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePreviewActivity extends BaseActivity{

	private JazzyViewPager adverPager;
	/**
	 * One inflated page per URL, appended in URL order, so index i here matches mImageUrls[i].
	 */
	private List<View> advViews = new ArrayList<View>();
	private PoingWidget adv_point;// 公告栏的那个
	
	private MyPagerAdapter pagerAdapter;
	
	private int screenWidth=0;
	private int screenHeight=0;
	/**
	 * Page whose image control the pager treats as current; the modulo in onPageSelected keeps it
	 * in range.
	 */
	private int currentItem=0;
	
	//图片url集合
    private String[] mImageUrls;
	private Context context;

    public static final String BUNDLE_KEY_IMAGES = "bundle_key_images";
	private static final String BUNDLE_KEY_INDEX = "bundle_key_index";
	/**
	 * initControl reads the array's length directly, so pass a non-null array.
	 */
	public static void showImagePrivew(Context context, int index, String[] images){
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(BUNDLE_KEY_IMAGES, images);
        intent.putExtra(BUNDLE_KEY_INDEX, index);
        context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
		 
		initControl();
		
		initData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(adverPager!=null)
			HardWareProducer.startHardWareByView(adverPager);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		if(adverPager!=null)
			HardWareProducer.stopHardWareByView(adverPager);
	}

	@Override
	public void initControl() {
		this.context = this;
		mImageUrls = getIntent().getStringArrayExtra(BUNDLE_KEY_IMAGES);
		int index = getIntent().getIntExtra(BUNDLE_KEY_INDEX, 0);
		
		// Must follow reading mImageUrls, because the constructor inflates one page per URL.
		pagerAdapter = new MyPagerAdapter();
		adverPager = (JazzyViewPager) findViewById(R.id.advertPage);
		adv_point = (PoingWidget) findViewById(R.id.home_adv_ponit);
		adv_point.setPointCount(mImageUrls.length);//点数初始化
		// With one image or none there is nothing to page through, so the dots are hidden.
		if(mImageUrls!=null && mImageUrls.length<=1){
			adv_point.setVisibility(View.INVISIBLE);
		}else{
			adv_point.setVisibility(View.VISIBLE);
		}
		
		adverPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		// With an empty array no adapter is set, so the pager stays blank and no layout listener
		// is added.
		if(mImageUrls.length>0){
			adverPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
			adverPager.setAdapter(pagerAdapter);
			
			// false jumps to the start page without animating.
			adverPager.setCurrentItem(index,false);
			adv_point.setPoint(index);//选中当前索引对应的点
			currentItem = index;
			
			// Runs on every layout pass. Once the start page has a view, it is handed to the pager
			// as the current image control.
			adverPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					View view = adverPager.findViewFromObject(currentItem);
					if(view!=null) adverPager.setCurrentImageControl(view.findViewById(R.id.adv_item_img));
				}
			});
		}
		
	    // Used as the target decode size when each page loads its image.
	    this.screenWidth = CommUtil.getDisplayWidth(context);
	    this.screenHeight = CommUtil.getDisplayHeight(context);
	}

	@Override
	public void initData() {
	}

	@Override
	public void uiHandlerData(android.os.Message msg) {}
	
	/**
	 * 创建一个图片页视图并加入列表
	 */
	private View getAdvImageView(int position){
		View view = LayoutInflater.from(this).inflate(R.layout.imageshow, null);
		advViews.add(view);
		return view;
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int index) {
			// Modulo keeps the index in range; with 3 URLs, a reported index of 4 maps to page 1.
			adv_point.setPoint(index%mImageUrls.length);//点数显示
			currentItem = index%mImageUrls.length;
			
			// Resets the outgoing page's zoom before the new page's control takes over.
			if(adverPager.getCurrentImageControl()!=null){
				adverPager.getCurrentImageControl().reset();
			}
			
			View view = adverPager.findViewFromObject(currentItem);
			if(view!=null){
				adverPager.setCurrentImageControl(view.findViewById(R.id.adv_item_img));
			}
		}
		
	}
	
	/**
	 * Scans for the first equal URL, so with duplicate URLs every callback lands on the first
	 * matching page. Returns null for a null or unknown uri.
	 */
	public View findViewByURI(String uri){
		if(uri!=null && mImageUrls!=null){
	    	for(int i=0;i<mImageUrls.length;i++){
	    		String imgUrl = mImageUrls[i];
	    		if(uri.equals(imgUrl))return adverPager.findViewFromObject(i);
	    	}
		}
    	return null;
	}
	
	public class MyPagerAdapter extends PagerAdapter{

		public MyPagerAdapter(){
			for(int i=0;i<mImageUrls.length;i++){
	    		getAdvImageView(i);
	    	}
		}
		
		@Override
		public int getCount() {
			return mImageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View view, int position) {
			JazzyViewPager container = (JazzyViewPager) view;
			// Also registers the view by position, so findViewFromObject can find it later.
			container.addView(advViews.get(position), 0);
			adverPager.setObjectForPosition(advViews.get(position), position);

			if (advViews == null && mImageUrls == null|| mImageUrls.length<=position){
				return advViews.get(position);
			}
			
			ImageView small_item_img = (ImageView) view.findViewById(R.id.small_item_img);
			ImageView adv_item_img = (ImageView) view.findViewById(R.id.adv_item_img);
			TextView picText = (TextView) view.findViewById(R.id.picText);
			picText.setText(position+"");
			picText.setVisibility(View.GONE);
			
			// Fallback bitmap for the loader, rebuilt from a drawable on every call.
			Bitmap def = CommUtil.drawableToBitamp(getResources().getDrawable(R.drawable.account_icon));
			
			// Callbacks receive only the URL, so each one looks its page up through findViewByURI
			// instead of capturing a view.
			AppContext.instance.getFinalBitmap().display(adv_item_img, mImageUrls[position], screenWidth, screenHeight, null, def, new IStateListener() {
				
				@Override
				public void success(String uri, Bitmap bit) {
					View view2 = findViewByURI(uri);
					if(view2!=null){
						ProgressBar pb = (ProgressBar) view2.findViewById(R.id.anim_progress_loading);
						pb.setVisibility(View.GONE);
						
						ImageControl adv_item_img = (ImageControl) view2.findViewById(R.id.adv_item_img);
						// Zoom is attached only after a successful load, and tapping the photo
						// closes the activity.
						PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(adv_item_img);
						photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
							@Override
							public void onPhotoTap(View view, float x, float y) {
								finish();
							}
						});
					}
				}
				
				@Override
				public void start(String uri) {
					View view = findViewByURI(uri);
					if(view!=null){
						ProgressBar pb = (ProgressBar) view.findViewById(R.id.anim_progress_loading);
						pb.setVisibility(View.VISIBLE);
					}
				}
				
				@Override
				public void fail(String uri, Bitmap bitmap) {
					View view = findViewByURI(uri);
					if(view!=null){
						ProgressBar pb = (ProgressBar) view.findViewById(R.id.anim_progress_loading);
						pb.setVisibility(View.GONE);
					}
				}

				@Override
				public void cancelled(String uri, Bitmap bitmap) {}
			});
			return advViews.get(position);
		}

		/**
		 * Removes the view registered for this position; the view stays in advViews and is added
		 * back when the page is instantiated again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((JazzyViewPager) container).removeView(adverPager.findViewFromObject(position));
		}
		
		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
