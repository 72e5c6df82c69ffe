/*
 * A draggable sticker widget: it inflates a layout holding the sticker image plus push, delete,
 * edit and flip handle images, and positions all five with FrameLayout margins. Measuring drives
 * layout: onMeasure calls setParamsForView, which on the first pass, or whenever ChangPic is true,
 * works out the parent size and calls setViewToAttr to size the image and place the handles along
 * its bottom edge. SetSticker and changePic load new content and then call measure to trigger that
 * pass. Touch handling is delegated to the listener classes set in the constructor, while edit
 * opens a text dialog and flip mirrors the bitmap. Sizes and margins are in pixels.
 */
package com.braberex.cartoonika;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SingleFingerView extends LinearLayout {

    /**
     * When true, setViewToAttr centers the image in the parent size and ignores mLeft and mTop.
     */
    private boolean mCenterInParent = true;
    //imageView
    private Drawable mImageDrawable;
    /**
     * Image size in pixels, taken from XML attributes, from SetSticker's arguments, or from the
     * bitmap in changePic.
     */
    private float mImageWidth;
    private float mImageHeight;
    //mPushView
    private Drawable mPushImageDrawable;
    private float mPushImageWidth;
    private float mPushImageHeight;
    //mDeleteView
    private Drawable mDeleteImageDrawable;
    private float mDeleteImageWidth;
    private float mDeleteImageHeight;
    //mEditView
    private Drawable mEditImageDrawable;
    private float mEditImageWidth;
    private float mEditImageHeight;

    //mFlipView
    private Drawable mFlipImageDrawable;
    private float mFLipImageWidth;
    private float mFLipImageHeight;
    /**
     * Used only when not centering, and only if positive; otherwise that margin is 0.
     */
    private int mLeft = 0;
    private int mTop = 0;


    /**
     * Makes setParamsForView lay out once per view; later measures skip layout unless ChangPic is
     * set.
     */
    private boolean hasSetParamsForView = false;
    /**
     * Pixels per dp on this display, so on a 2.0-density screen 200 * _1dp is 400 px. It must be
     * computed before parseAttr, whose fallback sizes multiply by it.
     */
    private float _1dp;
    public ImageView mPushView, mDeleteView, mEditView, mFlipView;
    private ImageView mView;
    /**
     * ChangPic is a boxed Boolean that is read with unboxing in setViewToAttr and
     * setParamsForView, so it must be non-null before the first measure. isText stays null until
     * SetSticker sets it.
     */
    public Boolean ChangPic, isText;
    /**
     * Lets the anonymous edit listener hand this view to NewPostActivity, since inside the
     * listener `this` is the listener.
     */
    public SingleFingerView sfv;
    /**
     * The text, typeface and color are set to defaults by SetSticker for text stickers and
     * replaced by changePic.
     */
    public String mText;
    public Typeface mTypeface;
    public int mColor;

    public SingleFingerView(Context context) {
        this(context, null);
    }

    public SingleFingerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleFingerView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        _1dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics());

        parseAttr(context, attrs);
        // Inflated with no parent, then added filling this LinearLayout. The casts to
        // FrameLayout.LayoutParams in setViewToAttr require that the image views' parent in this
        // layout is a FrameLayout.
        View mRoot = View.inflate(context, R.layout.test_image_view, null);
        addView(mRoot, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mPushView = (ImageView) mRoot.findViewById(R.id.push_view);
        mDeleteView = (ImageView) mRoot.findViewById(R.id.delete_view);
        mEditView = (ImageView) mRoot.findViewById(R.id.edit_view);
        mFlipView = (ImageView) mRoot.findViewById(R.id.flip_view);
        mView = (ImageView) mRoot.findViewById(R.id.view);
        mPushView.setOnTouchListener(new PushBtnTouchListener(context, mView, mDeleteView, mEditView, mFlipView));
        mDeleteView.setOnTouchListener(new DeleteBtnTouchListener(context, this));
        mView.setOnTouchListener(new ViewOnTouchListener(this, mPushView, mDeleteView, mEditView, mFlipView));

        // Initialized here because the unboxing of ChangPic in setParamsForView would throw on
        // null.
        ChangPic = false;
        sfv = this;

        mEditView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK strips the pointer-index bits, so multi-touch action codes still
                // match ACTION_DOWN and ACTION_UP.
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Shows the pressed icon while the finger is down. On release it restores
                        // the normal icon and opens the text dialog for this sticker.
                        mEditView.setImageDrawable(getResources().getDrawable(R.drawable.icn_edit_2));
                        break;
                    case MotionEvent.ACTION_UP:
                        mEditView.setImageDrawable(getResources().getDrawable(R.drawable.icn_edit));
                        NewPostActivity.openTextdialog(sfv);
                        break;
                }
                return false;
            }
        });


        mFlipView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // The pressed state is shown through the background here, unlike the edit
                        // button, which swaps its image drawable.
                        mFlipView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icn_flip_2));
                        break;
                    case MotionEvent.ACTION_UP:
                        mFlipView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icn_flip));
                        // flip stores its mirrored result back in mImageDrawable, so each tap
                        // mirrors the current image again and alternates between the two
                        // orientations.
                        flip(mImageDrawable);
                        break;
                }
                return false;
            }
        });
        initForSingleFingerView();
    }

    /**
     * Copies the bitmap through an x-scale of -1, which gives a same-size horizontal mirror; in a
     * 300×200 bitmap, pixel column 0 ends up at column 299. The cast requires the drawable to be a
     * BitmapDrawable. The result becomes mView's background and the new mImageDrawable, so later
     * layout uses the mirrored image.
     */
    private void flip(Drawable mImageDrawable) {
        Matrix m = new Matrix();
        m.preScale(-1, 1);
        Bitmap src = ((BitmapDrawable) mImageDrawable).getBitmap();
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
        // Marks the copy as DENSITY_DEFAULT (160 dpi) before it is wrapped with this view's
        // resources.
        dst.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Drawable d = new BitmapDrawable(getResources(), dst);
        mView.setBackgroundDrawable(d);
        this.mImageDrawable = d;
    }

    /**
     * Loops only over attributes actually given in the XML (getIndexCount). Any attribute left out
     * keeps its field default, which is 0 for sizes, null for drawables and true for centering.
     * Without attrs, nothing changes.
     */
    private void parseAttr(final Context context, final AttributeSet attrs) {
        final TypedArray typedArray;
        if (attrs != null) {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.SingleFingerView);

            if (typedArray != null) {
                int count = typedArray.getIndexCount();

                for (int i = 0; i < count; i++) {
                    int attr = typedArray.getIndex(i);

                    if (attr == R.styleable.SingleFingerView_centerInParent) {
                        mCenterInParent = typedArray.getBoolean(attr, true);
                    } else if (attr == R.styleable.SingleFingerView_image) {
                        mImageDrawable = typedArray.getDrawable(attr);
                    } else if (attr == R.styleable.SingleFingerView_image_height) {
                        mImageHeight = typedArray.getDimension(attr, 200 * _1dp);
                    } else if (attr == R.styleable.SingleFingerView_image_width) {
                        mImageWidth = typedArray.getDimension(attr, 200 * _1dp);
                    } else if (attr == R.styleable.SingleFingerView_push_image) {
                        mPushImageDrawable = typedArray.getDrawable(attr);
                    } else if (attr == R.styleable.SingleFingerView_push_image_width) {
                        mPushImageWidth = typedArray.getDimension(attr, 50 * _1dp);
                    } else if (attr == R.styleable.SingleFingerView_push_image_height) {
                        mPushImageHeight = typedArray.getDimension(attr, 50 * _1dp);
                    }else if (attr == R.styleable.SingleFingerView_delete_image) {
                        mDeleteImageDrawable = typedArray.getDrawable(attr);
                    } else if (attr == R.styleable.SingleFingerView_delete_image_width) {
                        mDeleteImageWidth = typedArray.getDimension(attr, 50 * _1dp);
                    } else if (attr == R.styleable.SingleFingerView_delete_image_height) {
                        mDeleteImageHeight = typedArray.getDimension(attr, 50 * _1dp);
                    }else if (attr == R.styleable.SingleFingerView_edit_image) {
                        mEditImageDrawable = typedArray.getDrawable(attr);
                    } else if (attr == R.styleable.SingleFingerView_edit_image_width) {
                        mEditImageWidth = typedArray.getDimension(attr, 50 * _1dp);
                    } else if (attr == R.styleable.SingleFingerView_edit_image_height) {
                        mEditImageHeight = typedArray.getDimension(attr, 50 * _1dp);
                    }else if (attr == R.styleable.SingleFingerView_flip_image) {
                        mFlipImageDrawable = typedArray.getDrawable(attr);
                    } else if (attr == R.styleable.SingleFingerView_flip_image_width) {
                        mFLipImageWidth = typedArray.getDimension(attr, 50 * _1dp);
                    } else if (attr == R.styleable.SingleFingerView_flip_image_height) {
                        mFLipImageHeight = typedArray.getDimension(attr, 50 * _1dp);
                    }
                    else if (attr == R.styleable.SingleFingerView_top) {
                        // The offsets are truncated to whole pixels.
                        mTop = (int) typedArray.getDimension(attr, _1dp * 0);
                    } else if (attr == R.styleable.SingleFingerView_left) {
                        mLeft = (int) typedArray.getDimension(attr, _1dp * 0);
                    }

                }
            }
        }
    }


    /**
     * Called last in the constructor; its body is empty.
     */
    private void initForSingleFingerView() {

    }


    /**
     * Worked case: a parent of 1080×1920 with a 400×300 image gives a left margin of 540−200=340
     * and a top margin of 960−150=810. With 80 px handles, push sits at 340+400−40=700,
     * 810+300−40=1070, centered on the bottom-right corner. Delete is 80 px further left at 620,
     * and edit and flip are both at 540. Edit and flip share one spot; SetSticker hides one of
     * them.
     */
    public void setViewToAttr(int pWidth, int pHeght) {
        // A null drawable leaves that view's current background in place.
        if (mImageDrawable != null) {
            mView.setBackgroundDrawable(mImageDrawable);
        }
        if (mPushImageDrawable != null) {
            mPushView.setBackgroundDrawable(mPushImageDrawable);
        }
        if (mDeleteImageDrawable != null) {
            mDeleteView.setBackgroundDrawable(mDeleteImageDrawable);
        }
        if (mEditImageDrawable != null) {
            mEditView.setBackgroundDrawable(mEditImageDrawable);
        }
        if (mFlipImageDrawable != null) {
            mFlipView.setBackgroundDrawable(mFlipImageDrawable);
        }

        FrameLayout.LayoutParams viewLP = (FrameLayout.LayoutParams) mView.getLayoutParams();
        viewLP.width = (int) mImageWidth;
        viewLP.height = (int) mImageHeight;
        int left = 0;
        int top = 0;
        if (mCenterInParent) {
            left = pWidth / 2 - viewLP.width / 2;
            top = pHeght / 2 - viewLP.height / 2;
        } else {
            if (mLeft > 0) {
                left = mLeft;
            }
            if (mTop > 0) {
                top = mTop;
            }
        }
        // While ChangPic is set, the image keeps its existing margins and only its size changes;
        // the handles are then placed from those existing margins.
        if (!ChangPic) {
            viewLP.leftMargin = left;
            viewLP.topMargin = top;
        }

        mView.setLayoutParams(viewLP);

        FrameLayout.LayoutParams pushViewLP = (FrameLayout.LayoutParams) mPushView.getLayoutParams();
        pushViewLP.width = (int) mPushImageWidth;
        pushViewLP.height = (int) mPushImageHeight;
        pushViewLP.leftMargin = (int) (viewLP.leftMargin + mImageWidth - (mPushImageWidth / 2));
        pushViewLP.topMargin = (int) (viewLP.topMargin + mImageHeight - (mPushImageHeight / 2));
        mPushView.setLayoutParams(pushViewLP);

        FrameLayout.LayoutParams deleteViewLP = (FrameLayout.LayoutParams) mDeleteView.getLayoutParams();
        deleteViewLP.width = (int) mDeleteImageWidth;
        deleteViewLP.height = (int) mDeleteImageHeight;
        // The left shifts of 40/80 on small screens and 80/160 otherwise equal one and two handle
        // widths of SetSticker's 40 or 80 px, which lines the handles up side by side.
        if(NewPostActivity.isSmall){
            deleteViewLP.leftMargin = (int) (viewLP.leftMargin + mImageWidth - (mDeleteImageWidth / 2)-40);
        }else{
            deleteViewLP.leftMargin = (int) (viewLP.leftMargin + mImageWidth - (mDeleteImageWidth / 2)-80);
        }

        deleteViewLP.topMargin = (int) (viewLP.topMargin + mImageHeight - (mDeleteImageHeight / 2));
        mDeleteView.setLayoutParams(deleteViewLP);

        FrameLayout.LayoutParams editViewLP = (FrameLayout.LayoutParams) mEditView.getLayoutParams();
        editViewLP.width = (int) mEditImageWidth;
        editViewLP.height = (int) mEditImageHeight;
        if(NewPostActivity.isSmall){
            editViewLP.leftMargin = (int) (viewLP.leftMargin + mImageWidth - (mEditImageWidth / 2)-80);
        }else{
            editViewLP.leftMargin = (int) (viewLP.leftMargin + mImageWidth - (mEditImageWidth / 2)-160);
        }

        editViewLP.topMargin = (int) (viewLP.topMargin + mImageHeight - (mEditImageHeight / 2));
        mEditView.setLayoutParams(editViewLP);

        FrameLayout.LayoutParams flipViewLP = (FrameLayout.LayoutParams) mFlipView.getLayoutParams();
        flipViewLP.width = (int) mFLipImageWidth;
        flipViewLP.height = (int) mFLipImageHeight;
        if(NewPostActivity.isSmall){
            flipViewLP.leftMargin = (int) (viewLP.leftMargin + mImageWidth - (mFLipImageWidth / 2)-80);
            }else{
            flipViewLP.leftMargin = (int) (viewLP.leftMargin
                    + mImageWidth - (mFLipImageWidth / 2)-160);
        }
        flipViewLP.topMargin = (int) (viewLP.topMargin
                + mImageHeight - (mFLipImageHeight / 2));
        mFlipView.setLayoutParams(flipViewLP);

        // Clearing the flag here means each changePic causes only one re-layout.
        ChangPic = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after the normal measure on every pass; setParamsForView decides whether to redo
        // layout.
        setParamsForView(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressWarnings("deprecation")
    private void setParamsForView(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Needs layout params to read the parent size. Without them, nothing happens unless
        // ChangPic forces it, and in that case the getLayoutParams() calls below need them anyway.
        if ((layoutParams != null && !hasSetParamsForView) || ChangPic) {
            System.out.println("AAAAAAAAAAAAAAAAAAA setParamsForView");
            hasSetParamsForView = true;
            int width;
            // For MATCH_PARENT, the size comes from the measure spec; otherwise the layout params'
            // width value is used as is. Height is chosen the same way.
            if (getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            } else {
                width = getLayoutParams().width;
            }
            int height;
            if (getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
                height = MeasureSpec.getSize(heightMeasureSpec);
            } else {
                height = getLayoutParams().height;
            }
            setViewToAttr(width, height);
        }
    }

    /**
     * Configures a fresh sticker and then calls measure so that onMeasure runs the layout. Note
     * the argument order is height, then width. Text stickers hide the flip handle and get black
     * DEFAULT text; image stickers hide the edit handle. The last pass happens only if
     * setParamsForView has not yet run, since ChangPic is not set here.
     */
    public void SetSticker(Drawable sticker, int height, int width, Boolean istext, String text) {
        NewPostActivity.hideAllBtns();
        if (!istext) {
            mEditView.setVisibility(GONE);
            isText = false;
        } else {
            isText = true;
            mFlipView.setVisibility(GONE);
            mTypeface = Typeface.DEFAULT;
            mColor = Color.BLACK;
        }
        mImageDrawable=sticker;
        mImageHeight=height;
        mImageWidth=width;
        mPushImageDrawable = getResources().getDrawable(R.drawable.push_btn);
        mDeleteImageDrawable = getResources().getDrawable(R.drawable.delete_btn);
        mEditImageDrawable = getResources().getDrawable(R.drawable.icn_edit);
        mFlipImageDrawable = getResources().getDrawable(R.drawable.icn_flip);
        // Handle size in raw pixels, not scaled by _1dp: 40 when NewPostActivity.isSmall is set,
        // otherwise 80.
        int size;
        if(NewPostActivity.isSmall){
            size = 40;
        }else{
            size = 80;
        }
        mPushImageHeight = size;
        mPushImageWidth = size;
        mDeleteImageHeight = size;
        mDeleteImageWidth = size;
        mEditImageHeight = size;
        mEditImageWidth = size;
        mFLipImageHeight = size;
        mFLipImageWidth = size;
        // Forces centering, so any XML left or top offsets are ignored for this sticker.
        mCenterInParent = true;
        mText=text;
        measure(width, height);

    }

    /**
     * Hides all four handles; nothing in this class makes them visible again.
     */
    public void hidePushBtn() {
        mPushView.setVisibility(GONE);
        mDeleteView.setVisibility(GONE);
        mEditView.setVisibility(GONE);
        mFlipView.setVisibility(GONE);
    }

    /**
     * Swaps in a new bitmap, for example re-rendered text, and takes its pixel size as the image
     * size. Setting ChangPic makes the following measure redo the layout while keeping the image's
     * current margins. The new text, typeface and color are stored for the next edit.
     */
    public void changePic(Bitmap b, String mText, Typeface tf, int color) {
        mImageDrawable = new BitmapDrawable(getResources(), b);
        mView.setBackgroundDrawable(mImageDrawable);
        this.mText = mText;
        mImageHeight = b.getHeight();
        mImageWidth = b.getWidth();
        ChangPic = true;
        mTypeface = tf;
        mColor = color;
        measure(b.getHeight(), b.getWidth());

    }
}
