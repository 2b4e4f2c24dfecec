/*
 * A horizontally scrolling strip that shows one page of item views at a time inside its single
 * child ViewGroup, with optional previous and next arrow views inserted at the page edges. Pages
 * arrive asynchronously: initialize and each page flip ask the OnLoadPageRequestListener for a
 * page number and hand it a BaseAioEvent callback, whose first argument, if an ArrayList of views,
 * becomes the current, next or previous page. displayPage rebuilds the child layout from the
 * current list, AddArrowImages adds the arrows, and mSelectedItemIndex tracks the selection as a
 * child index in that layout, arrows included. Clicks, d-pad keys, focus changes and touch-started
 * scrolls that come to rest all end in selectItem, which scrolls the item to a fixed left inset,
 * now or after the next layout pass, and reports the change to the OnSelectedItemListener.
 */
package tv.aio.android.client.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

import tv.aio.android.client.R;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.model.BaseAioModel;
import tv.aio.android.client.model.events.BaseAioEvent;

public class PagingHorizontalScrollView extends HorizontalScrollView implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, View.OnFocusChangeListener
{
    private static final String LOG_TAG = PagingHorizontalScrollView.class.getSimpleName();

    /**
     * Resource ids reused as view ids for the arrow views, so click, key and focus handling can
     * recognise an arrow by getId().
     */
    public static final int NEXT_PAGE_IMAGE_ID = R.string.paging_horizontal_scrollview_next_id;
    public static final int PREVIOUS_PAGE_IMAGE_ID = R.string.paging_horizontal_scrollview_previous_id;

    /**
     * Zero serves both as the first page number and as the default item index.
     */
    public static final int START_INDEX = 0;
    /**
     * Pixels by which findItemClosestToPosition widens a child's range on its left side when
     * testing whether the scroll target falls inside it.
     */
    private static final int SNAP_TO_ITEM_PADDING = 25;

    private int mPrevPageLayoutId;
    private int mNextPageLayoutId;

    private View mPrevPageView;
    private View mNextPageView;

    private OnSelectedItemListener mSelectedItemListener = null;
    private OnLoadPageRequestListener mLoadPageRequestListener = null;

    /**
     * Views of the shown page and its neighbours; a neighbour is null until the loader's callback
     * delivers it and an empty list when it is known to hold no items or is still awaiting a fresh
     * load.
     */
    private ArrayList<View> mCurrentList;
    private ArrayList<View> mPreviousPage;
    private ArrayList<View> mNextPage;
    private int mCurrentPage;

    /**
     * Preferred child index for the previous arrow; AddArrowImages clamps it to the previous
     * page's size and the layout's child count.
     */
    private int mPlacePrevArrowAtIndex = 0;

    /**
     * One-shot flags: displayPage applies them to the next page it selects on and then clears
     * them.
     */
    private boolean mClickFirstItemOnLoad;
    private boolean mSelectedItemRequestFocus;
    /**
     * Set when a scroll to the selection must wait for layout; onGlobalLayout performs it and
     * clears it.
     */
    private boolean mScrollToItemOnLayoutChange;

    /**
     * Index among the scrolling layout's children, arrow views included, so it is increased
     * whenever a previous arrow is inserted at or before it.
     */
    private int mSelectedItemIndex;
    private int mOnPageLoadedSelectedIndex = 0;
    /**
     * Left inset in pixels kept between the viewport's left edge and the selected item after
     * scrolling.
     */
    private int mSelectedItemPadding;

	private boolean mFocusFirstItemOnLoad;

    /**
     * Armed by touch events so that only scrolls started by the user end in a snap to the nearest
     * item.
     */
    private boolean mDetectScrollFinished;

    public PagingHorizontalScrollView(Context context)
    {
        this(context, null, 0);
    }

    public PagingHorizontalScrollView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PagingHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        Log.i(LOG_TAG, "constructor");

        // Set defaults
        mCurrentPage = 1;

        // Load attributes
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.tv_aio_android_client_library_PagingHorizontalScrollView);

        // Attributes are read by position in the styleable array; -1 means no arrow layout was
        // given, and initialize then leaves that arrow view unset.
        mNextPageLayoutId = attributes.getResourceId(3, -1);
        mPrevPageLayoutId = attributes.getResourceId(2, -1);
        mSelectedItemPadding = attributes.getDimensionPixelOffset(0, 0);
        mClickFirstItemOnLoad = attributes.getBoolean(1, false);

        attributes.recycle();

        mScrollToItemOnLayoutChange = false;
        mDetectScrollFinished = false;
        // The listener returns false so normal touch scrolling still happens; it only arms
        // scroll-end detection for onScrollChanged.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
            	switch(event.getActionMasked()){
            	case MotionEvent.ACTION_DOWN:
            	case MotionEvent.ACTION_UP:
            	case MotionEvent.ACTION_OUTSIDE:
                      mDetectScrollFinished = true;
                      break;
            	}
                return false;
            }
        });

        // The scroll view takes focus before its descendants; onFocusChange then forwards that
        // focus to the selected item.
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        setOnFocusChangeListener(this);
    }
    
    public void setClickFirstItemOnLoad(boolean clickFirstItemOnLoad )
    {
       this.mClickFirstItemOnLoad = clickFirstItemOnLoad;	
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Layout changes of the scrolling child trigger onGlobalLayout, which performs deferred
        // scrolls to the selected item.
        ViewGroup layout = getScrollingLayout();
        ViewTreeObserver observer = layout.getViewTreeObserver();
        // Add a listener to tell when the layout has changed because of selecting an item ...
        observer.addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        super.onDetachedFromWindow();
    }


    /**
     * A touch-started scroll counts as finished when it moved less than 2 pixels since the last
     * callback, reached 0, or reached maxRight, and then snaps to the closest item. With a
     * measured width of 1000, layout paddings of 50 and 700 and a last child 200 wide, maxRight is
     * 1000 - 50 - 700 - 200 = 50.
     */
    protected void onScrollChanged(final int x, final int y, final int oldl, final int oldt)   {
        super.onScrollChanged(x, y, oldl, oldt);
        if(mDetectScrollFinished) {
             this.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
             ViewGroup layout = findScrollingLayout();
             if (layout.getChildCount() == 0) {
                 return;
             }
             final View viewLast = layout.getChildAt(layout.getChildCount() - 1);
             final int maxRight = this.getMeasuredWidth() - layout.getPaddingLeft() - layout.getPaddingRight() - viewLast.getWidth();
             if(Math.abs(x - oldl) < 2 || x >= maxRight  || x == 0){
                 Log.d(LOG_TAG, "animation finished!");
                 // The flag is cleared before snapping so the snap's own scroll does not trigger
                 // another snap.
                 mDetectScrollFinished = false;
                 snapToClosestItem();
             }
         }
     }


    public synchronized void initialize(int startPage)
    {
        initialize(startPage, START_INDEX);
    }

    public synchronized void initialize(int startPage, int startIndex)
    {
        initialize(startPage, startIndex, false);
    }

    /**
     * Resets paging to startPage, shows a loader layout in place of the items, and requests the
     * current and next pages, plus the previous page when startPage is above 0. Arrow views are
     * inflated anew on each call, and display happens only when the loader invokes the callback.
     */
    public synchronized void initialize(int startPage, int startIndex, boolean focusFirstItemAfterInitialLoad)
    {
    	Log.i(LOG_TAG, "initializing");
        // Inflate images, if any
        if (mPrevPageLayoutId != -1)
        {
            mPrevPageView = createNextPrevImage(mPrevPageLayoutId, PREVIOUS_PAGE_IMAGE_ID);
        }
        if (mNextPageLayoutId != -1)
        {

            mNextPageView = createNextPrevImage(mNextPageLayoutId, NEXT_PAGE_IMAGE_ID);
        }

        mCurrentPage = startPage;
        mNextPage = null;
        mPreviousPage = null;

        ViewGroup layout = getScrollingLayout();
        ViewHelper.unbindDrawables(layout);
        layout.removeAllViews();

        final int itemToSelectIndex;
        
        if (getContext() != null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A right padding of the view width minus the inset lets the last item scroll to the
            // inset position; with width 1280 and inset 100 it is 1180. onSizeChanged recomputes
            // it when the width changes.
            layout.setPadding(mSelectedItemPadding, layout.getPaddingTop(), getWidth() - mSelectedItemPadding, layout.getPaddingBottom());
            // The loader layout stays until displayPage removes all children and adds the
            // delivered page.
            inflater.inflate(R.layout.layout_guide_loader, layout, true);
			if ( focusFirstItemAfterInitialLoad )
            {
				mFocusFirstItemOnLoad = true;
            }
         }

       
        // The chosen value indexes the delivered list: startIndex 0 uses the configured on-load
        // index, page 0 uses startIndex unchanged, and any later page uses one less, so page 2
        // with startIndex 5 selects list position 4.
        if (startIndex == START_INDEX)
        {
            itemToSelectIndex = getOnPageLoadedSelectedIndex();
        }
        else if (startPage == START_INDEX)
        {
            itemToSelectIndex = startIndex;
        }
        else
        {
            itemToSelectIndex = startIndex - 1;
        }
      
        // Payloads whose first element is not an ArrayList are ignored, leaving the loader layout
        // in place.
        BaseAioEvent callback = new BaseAioEvent()
        {
            @SuppressWarnings("unchecked")
            @Override
            public void onEvent(Object... data)
            {
                if (data[0] instanceof ArrayList)
                {
                    mCurrentList = (ArrayList<View>)data[0];

                    displayPage(mCurrentList, true,itemToSelectIndex);
                }
            }
        };

        // Initial call for first page
        if (mLoadPageRequestListener != null)
        {
            mLoadPageRequestListener.onLoadPageRequest(this, mCurrentPage, callback);
        }

        // The next page is requested at once so its arrow can be appended as soon as it arrives.
        getNextPage();

        // If we did not start at the first page, make sure previous page is loaded
        if (startPage > START_INDEX)
        {
            getPreviousPage();
        }
    }

    /**
     * Clicking the already-selected item, or a view inside it, activates it: an arrow flips the
     * page and the listener gets onSelectedItemClicked. Clicking any other item selects it with
     * focus and a smooth scroll, then performs a click on the newly selected view.
     */
    @Override
    public void onClick(View v)
    {
        Log.i(LOG_TAG, "onClick");

        // If the view that called this method is a sub item get the parent view
        View view = (View)v.getTag(R.string.PagingHorizontalScrollViewParentItem);

        if (view != null)
        {
            v = view;
        }

        View selectedItem = getSelectedItem();

        // Checks if the view it self is the selected view or if the view is the child of the selected item
        // This is needed because the view that calls this method could be the child of the actual paging view that we need to check
        if ((selectedItem != null) && ((v == selectedItem) || (selectedItem.findViewById(v.getId()) == v)))
        {
            if (v.getId() == PREVIOUS_PAGE_IMAGE_ID)
            {
                displayPreviousPage();
            }
            else if (v.getId() == NEXT_PAGE_IMAGE_ID)
            {
                displayNextPage();
            }

            if (mSelectedItemListener != null)
            {
                // selectedItem was read before any page flip, so after an arrow click the listener
                // receives the arrow view.
                mSelectedItemListener.onSelectedItemClicked(this, selectedItem, mSelectedItemIndex);
            }
        }
        else
        {
            selectItem(v, true, true, true);
        }
    }
    
    
    /**
     * True only when an arrow view exists, the current page is above 0 and a non-empty previous
     * page has been loaded.
     */
    public boolean hasPreviousButton(){
    	return  mPrevPageView != null 
                && mCurrentPage > 0
                && mPreviousPage!= null 
                && mPreviousPage.size() > 0;
    }


    /**
     * Only key-down events are intercepted. Left and right move the selection by one child or flip
     * the page when focus sits on an arrow; those keys, and Enter and center, report handled as
     * true, so the base class does not move focus for them. Up and down report deselection and
     * then pass on.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean handled = true;

        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            View v = this.findFocus();

            switch (event.getKeyCode())
            {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (mSelectedItemListener != null)
                    {
                        // The listener receives the selected item with false and then null with
                        // true, marking the strip as losing its selection.
                        fireSelectedItemChanged(getSelectedItem(), null);
                    }

                    handled = super.dispatchKeyEvent(event);
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Maps a focused sub-view to its item, so an arrow whose focusable child holds
                    // focus is still recognised.
                    v = getParentPagingView(v);
                    if ((v != null) && (v.getId() == PREVIOUS_PAGE_IMAGE_ID))
                    {
                        onClick(v);
                    }
                    else
                    {
                        // selectItemByIndex ignores an out-of-range index, so pressing left on the
                        // first child does nothing.
                        selectItemByIndex(mSelectedItemIndex - 1, true, false, true);
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    v = getParentPagingView(v);
                    if ((v != null) && (v.getId() == NEXT_PAGE_IMAGE_ID))
                    {
                        onClick(v);
                    }
                    else
                    {
                        selectItemByIndex(mSelectedItemIndex + 1, true, false, true);
                    }
                    break;

                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (v != null)
                    {
                        onClick(v);
                    }
                    break;

                default:
                    handled = super.dispatchKeyEvent(event);
                    break;
            }
        }
        else
        {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    public void setOnSelectedItemListener(OnSelectedItemListener listener)
    {
        mSelectedItemListener = listener;
    }

    public void setOnLoadPageRequestListener(OnLoadPageRequestListener listener)
    {
        mLoadPageRequestListener = listener;
    }

    /**
     * Scroll to view with currently closest position to the viewable window
     */
    public void snapToClosestItem()
    {
        // Selection from a snap neither requests focus nor clicks.
        View v = findItemClosestToPosition();

        if (v != null)
        {
            selectItem(v, false, false, true);
        }
    }

    /**
     * Re-applies selection at the current index, redoing the scroll and optionally the focus
     * request.
     */
    public void selectCurrentItem(boolean smoothScroll, boolean requestFocus)
    {
        selectItemByIndex(mSelectedItemIndex, requestFocus, false, smoothScroll);
    }

    public void selectItemByIndex(int index, boolean requestFocus, boolean clickItem, boolean smoothScroll)
    {
        ViewGroup layout = findScrollingLayout();

        if ((index >= 0) && (index < layout.getChildCount()))
        {
            selectItem(layout.getChildAt(index), requestFocus, clickItem, smoothScroll);
        }
    }

    /**
     * Resolves a sub-view to its item via the parent tag, records its child index, scrolls now or
     * after layout, notifies the listener, and optionally clicks. A view outside the layout gets
     * index -1 from indexOfChild, so getSelectedItem then returns null. Null or this view is
     * ignored.
     */
    public void selectItem(View v, boolean requestFocus, boolean clickItem, boolean smoothScroll)
    {
        mDetectScrollFinished = false;
        // Clearing both flags cancels a pending snap and any deferred scroll left by an earlier
        // selection.
        mScrollToItemOnLayoutChange = false;
        if ((v != null) && (v != this))
        {
            // If the view that's passed is a child of a paging view then select its parent paging view
            if (v.getTag(R.string.PagingHorizontalScrollViewParentItem) instanceof View)
            {
                v = (View)v.getTag(R.string.PagingHorizontalScrollViewParentItem);
            }

            View old = getSelectedItem();

            Log.i(LOG_TAG, "Selecting Item with Id: " + v.getId());

            ViewGroup layout = findScrollingLayout();
            mSelectedItemIndex = layout.indexOfChild(v);
            mSelectedItemRequestFocus = requestFocus;
            
            // An x of 0 is taken to mean the item is not laid out yet; onGlobalLayout then scrolls
            // without animation, using the stored focus request.
            if(v.getX() == 0){
            	// If layout has not completed, we will scroll once it is completed
            	mScrollToItemOnLayoutChange = true;
            } else {
                scrollToSelectedItem(smoothScroll, requestFocus);
            	// We know this location is correct, to avoid a race conditions prevent scrolling again
            	mScrollToItemOnLayoutChange = false;
            }
            
            // old was read before the index changed, so the listener sees both the previous and
            // the new selection.
            fireSelectedItemChanged(old, getSelectedItem());

            if (clickItem)
            {
                View toClick = getSelectedItem();
                if(toClick != null) {
                  getSelectedItem().performClick();
                }    
            }
        }
    }

    /**
     * Scrolls so the selected item's left edge sits mSelectedItemPadding from the viewport's left
     * edge: an item at x 900 with inset 100 scrolls to 800, while one at x 60 gives -40, clamped
     * to 0.
     */
    public void scrollToSelectedItem(boolean smoothScroll, boolean requestFocus)
    {
        View v = getSelectedItem();
        if (v != null)
        {
            int scrollValue = Math.round(v.getX()) - mSelectedItemPadding;
            scrollValue = scrollValue < 0 ? 0 : scrollValue;
            if (smoothScroll)
            {
            	// The smooth scroll is posted, so it runs on the view's message queue after the
            	// current work finishes.
            	ScrollingRunnable sr = new ScrollingRunnable(scrollValue, 0);
                post(sr);
            }
            else
            {
                scrollTo(scrollValue, 0);
            }

            Log.d(LOG_TAG, "Scrolling to " + Integer.toString(scrollValue));

            if ( requestFocus )
            {
                // Focus goes to the item's first focusable descendant when it has one, otherwise
                // to the item itself.
                ArrayList<View> selectList = v.getFocusables(View.FOCUS_FORWARD);
                if (selectList.size() > 0)
                {
                    selectList.get(0).requestFocus();
                }
                else
                {
                    v.requestFocus();
                }
            }
        }
    }

    /**
     * When a view outside the selected item gains focus, the base class is handed the selected
     * item's first focusable instead, so its handling follows the selection. Membership is tested
     * by id lookup inside the selected item.
     */
    @Override
    public void requestChildFocus(View child, View focused)
    {
        View selected = getSelectedItem();

        if ((selected != null) && (focused != selected) && (selected.findViewById(focused.getId()) == null))
        {
            ArrayList<View> selectList = getSelectedItem().getFocusables(View.FOCUS_FORWARD);
            if (selectList.size() > 0)
            {
                focused = selectList.get(0);
            }
        }
        super.requestChildFocus(child, focused);
    }

    /**
     * Children go into the inner scrolling layout, not this view, after click and focus handlers
     * are wired.
     */
    @Override
    public void addView(View view)
    {
        setViewEvents(view);
        ViewGroup layout = findScrollingLayout();
            layout.addView(view);
    }

    @Override
    public void addView(View view, int index)
    {
        setViewEvents(view);
        ViewGroup layout = findScrollingLayout();

        // With no children only index 0 is valid, so the requested index is ignored and the view
        // is appended.
        if (layout.getChildCount() == 0)
        {
            layout.addView(view);
        }
        else
        {
            layout.addView(view, index);
        }
    }

    /**
     * Right padding becomes width minus inset minus the last child's width, letting the last item
     * scroll to the inset: width 1280, inset 100 and a last child 300 wide give 880. Skipped in
     * edit mode, where there is no scrolling layout.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        if(!isInEditMode()) {
          super.onSizeChanged(w, h, oldw, oldh);
          int paddingRight = getWidth();
          ViewGroup layout = findScrollingLayout();
          View viewLast = layout.getChildAt(layout.getChildCount() - 1);
          if (viewLast != null)
          {
              paddingRight -= mSelectedItemPadding + viewLast.getWidth();
          }
          layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(), paddingRight, layout.getPaddingBottom());
        }
    }

    /**
     * Inflates an arrow without attaching it, gives it the arrow id, and wires click and focus
     * handlers to its first focusable descendant, tagged with the arrow as its item, or to the
     * arrow itself when it has none.
     */
    private View createNextPrevImage(int layoutId, int id)
    {
        LayoutInflater inflater = (LayoutInflater) (getContext()).getSystemService (Context.LAYOUT_INFLATER_SERVICE);

        ViewGroup layout = getScrollingLayout();

        View view =  inflater.inflate(layoutId, layout, false);

        if (view == null)
        {
            view = null;
        }
        else
        {
            view.setId(id);

            ArrayList<View> selectList = view.getFocusables(View.FOCUS_FORWARD);

            if (selectList.size() > 0)
            {
                View focusableItem = selectList.get(0);
                focusableItem.setOnClickListener(this);
                focusableItem.setFocusable(true);
                focusableItem.setOnFocusChangeListener(this);
                focusableItem.setTag(R.string.PagingHorizontalScrollViewParentItem, view);
            }
            else
            {
                view.setOnClickListener(this);
                view.setFocusable(true);
                view.setOnFocusChangeListener(this);
            }
        }

        return view;
    }

    /**
     * Always two calls in order, the old item with false and then the current one with true;
     * either may be null.
     */
    private void fireSelectedItemChanged(View old, View current)
    {
        if (mSelectedItemListener != null)
        {
            mSelectedItemListener.onSelectedItemChanged(this, old, false);
            mSelectedItemListener.onSelectedItemChanged(this, current, true);
        }
    }

    /**
     * Below or at page 0 an empty list is stored without asking the loader, which makes
     * hasPreviousButton false; otherwise page minus one is requested. Nothing happens without a
     * loader.
     */
    private void getPreviousPage()
    {
        Log.i(LOG_TAG, "requesting previous page");
        BaseAioEvent callback = new BaseAioEvent()
        {
            @SuppressWarnings("unchecked")
            @Override
            public void onEvent(Object... data)
            {
                if (data[0] instanceof ArrayList)
                {
                    // AddArrowImages runs on arrival because the arrow depends on this list being
                    // non-empty.
                    mPreviousPage = (ArrayList<View>)data[0];

                    // Make sure left arrow gets displayed if there is one
                    AddArrowImages();
                }
            }
        };

        if (mLoadPageRequestListener != null)
        {
            if (mCurrentPage <= START_INDEX)
            {
                mPreviousPage = new ArrayList<View>();
            }
            else
            {
                mLoadPageRequestListener.onLoadPageRequest(this, mCurrentPage - 1, callback);
            }
        }
    }

    /**
     * Page plus one is always requested; a delivered empty list means no next arrow.
     */
    private void getNextPage()
    {
        Log.i(LOG_TAG, "requesting next page");
        BaseAioEvent callback = new BaseAioEvent()
        {
            @SuppressWarnings("unchecked")
            @Override
            public void onEvent(Object... data)
            {
                if (data[0] instanceof ArrayList)
                {
                    mNextPage = (ArrayList<View>)data[0];

                    // Make sure right arrow gets displayed if there is one
                    AddArrowImages();
                }
            }
        };
        if ((mLoadPageRequestListener != null))
        {
            mLoadPageRequestListener.onLoadPageRequest(this, mCurrentPage + 1, callback);
        }
    }

    /**
     * Binary search over children taken to be ordered left to right, for the one whose range
     * contains the scroll offset plus the inset. Each range runs from x - 25 to x + width; scroll
     * 700 with inset 100 gives target 800, which a child at x 790 and width 200 covers (765 to
     * 990). The first child is accepted whenever the target is left of its right edge, and when no
     * range matches the child at the last midpoint is returned.
     */
    private View findItemClosestToPosition()
    {
      View v;  
      ViewGroup layout = findScrollingLayout();

        if (layout.getChildCount() == 0)
        {
          v = null;
        } else {
	        int index = layout.getChildCount() / 2;
	        int high = layout.getChildCount() - 1;
	        int low = 0;
	         
	        // The target is the scroll offset plus the selected-item inset, so it is the point
	        // where a selected item's left edge sits after scrollToSelectedItem.
	        int currentScrolledPosition = this.getScrollX() + mSelectedItemPadding;
	        
	        v = layout.getChildAt(index);
	 
	        // Binary search for the child whose bounds contain the current scroll position
	        while (low <= high && v != null) {
	        
	  	      int width = v.getWidth();
	  	      int xPosLeft = Math.round(v.getX()) - SNAP_TO_ITEM_PADDING;
	  	      int xPosRight = xPosLeft + width + SNAP_TO_ITEM_PADDING;
	  	      
	           if (currentScrolledPosition <= xPosRight ) {
	        	  if(currentScrolledPosition >= xPosLeft || index == 0){
	        		  // Current position is within bounds of the view, or we are at start
	        		  break;
	        	  }
	        	  // else current position is to the left of the bound
	              high = index - 1;
	           }
	           else {
	        	  // else current position is to the right of the view
	               low = index + 1;
	           }
	           index = (high + low) / 2;
	           v = layout.getChildAt(index);
	        }
        
        }
         
        return v;
    }

    /**
     * Returns the first child when it is a ViewGroup, or null in edit mode or without such a
     * child; every caller except getItemAtIndex relies on a non-null result.
     */
    private ViewGroup findScrollingLayout()
    {
        ViewGroup scrollableLayout = null;
        if(!isInEditMode() && getChildCount() > 0 && getChildAt(0) instanceof ViewGroup)
        {
	        scrollableLayout =  (ViewGroup) this.getChildAt(0);
        }
        return scrollableLayout;
    }

    /**
     * Rotates the lists forward: current becomes previous, next becomes current, and next is
     * emptied until the loader refills it, which keeps the next arrow hidden meanwhile. Nothing
     * happens while the next page is unknown or empty.
     */
    public synchronized void displayNextPage()
    {
        if ((mNextPage != null) && (mNextPage.size() > 0))
        {
            Log.i(LOG_TAG, "displaying next page");
            mCurrentPage++;
            mPreviousPage = mCurrentList;
            mCurrentList = mNextPage;
            mNextPage = new ArrayList<View>();
            displayPage(mCurrentList, true, getOnPageLoadedSelectedIndex());
            getNextPage();
        }
    }

    /**
     * Mirrors displayNextPage and selects the last list entry, so moving left lands on the end of
     * the earlier page.
     */
    public synchronized void displayPreviousPage()
    {
        if ((mPreviousPage != null) && (mPreviousPage.size() > 0))
        {
            Log.i(LOG_TAG, "displaying previous page");
            mCurrentPage--;
            mNextPage = mCurrentList;
            mCurrentList = mPreviousPage;
            mPreviousPage = new ArrayList<View>();
            displayPage(mCurrentList, true, mCurrentList.size() - 1);
            getPreviousPage();
        }
    }

    /**
     * Rebuilds the layout from the list while hidden, adds arrows, optionally selects the list
     * entry at selectIndex (a list position, since the view itself is passed to selectItem), then
     * shows the layout and reports page number and list size.
     */
    private synchronized void displayPage(ArrayList<View> currentPage, boolean selectItem, int selectIndex)
    {
        ViewGroup layout = findScrollingLayout();

        // Checks whether we should focus the new item once page is loaded
        boolean hasFocus = layout.findFocus() != null;
        layout.removeAllViews();
        layout.setVisibility(View.INVISIBLE);

        for (View view : currentPage)
        {
            addView(view);
        }
        AddArrowImages();

        if (selectItem)
        {
            if ((currentPage.size() > selectIndex) && (selectIndex > -1))
            {
                View v = currentPage.get(selectIndex);
                // Focus is requested if the strip had it or a one-shot flag asks for it, clicking
                // only on request; both flags are cleared so they affect one page load.
                selectItem(v, hasFocus || mFocusFirstItemOnLoad || mClickFirstItemOnLoad, mClickFirstItemOnLoad, true);
			    mClickFirstItemOnLoad = false;
				mFocusFirstItemOnLoad = false;
            }
        }

        layout.setVisibility(View.VISIBLE);


        if (mSelectedItemListener != null)
        {
            mSelectedItemListener.onCurrentPageChanged(this, mCurrentPage, currentPage.size());
        }
    }

    /**
     * Wires handlers to the item's first focusable descendant, tagging it with the item so
     * handlers can map back, or to the item itself when it has no focusable descendants; returns
     * the view that was wired.
     */
    private View setViewEvents(View view)
    {
        ArrayList<View> selectList = view.getFocusables(View.FOCUS_FORWARD);

        if (selectList.size() > 0)
        {
            selectList.get(0).setTag(R.string.PagingHorizontalScrollViewParentItem, view);
            view = selectList.get(0);
        }

        view.setClickable(true);
        view.setOnClickListener(this);
        view.setFocusable(true);
        view.setOnFocusChangeListener(this);

        return view;
    }

    /**
     * Adds the previous arrow at a clamped index unless that slot already holds it, and appends
     * the next arrow when a non-empty next page exists and it is not already last. It then arms a
     * deferred scroll so the next layout pass restores the selection's position, keeping focus if
     * the layout had it.
     */
    private void AddArrowImages()
    {
        ViewGroup layout = findScrollingLayout();

		// If available add the previous arrow
        if (hasPreviousButton()){
            boolean placed = false;

            int placePreviousArrowAtIndex;
            
            // The arrow index is clamped to the previous page's size and to the current layout's
            // child count.
            // With an index of 3 and a 2-item previous page, the arrow goes to index 1.
            if (mPreviousPage.size() > getPlacePreviousArrowAtIndex()){
            	placePreviousArrowAtIndex=getPlacePreviousArrowAtIndex();
            } else {
            	placePreviousArrowAtIndex=mPreviousPage.size()-1;
            }      

            // This clamp keeps addView in range: index 3 with 2 children becomes 2, appending the
            // arrow.
            placePreviousArrowAtIndex = Math.min(placePreviousArrowAtIndex, layout.getChildCount());
            if(layout.getChildAt(placePreviousArrowAtIndex) != mPrevPageView ){
                layout.addView(mPrevPageView, placePreviousArrowAtIndex);
                placed = true;
            }
            if(placed) {
                // Keeps the same item selected when the arrow lands at or before its index.
                mSelectedItemIndex++;
            }
        }
        // If available add the next arrow
        if (mNextPageView != null && mNextPage != null && mNextPage.size() > 0 && layout.getChildAt(layout.getChildCount() - 1) != mNextPageView){
            layout.addView(mNextPageView);
        }

        mSelectedItemRequestFocus = layout.findFocus() != null;
        mScrollToItemOnLayoutChange = true;
        
        layout.setVisibility(View.VISIBLE);

    }

    
    
    /**
     * Returns the item stored in the parent tag, or v unchanged when there is none; null stays
     * null.
     */
    private View getParentPagingView(View v)
    {
        if (v != null)
        {
            Object tag = v.getTag(R.string.PagingHorizontalScrollViewParentItem);
            if ((tag != null) && (tag instanceof View))
            {
                v = (View)v.getTag(R.string.PagingHorizontalScrollViewParentItem);
            }
        }
        return v;
    }

    public View getSelectedItem()
    {
        return  getItemAtIndex(mSelectedItemIndex);
    }

    /**
     * Returns null for an out-of-range index or when there is no scrolling layout.
     */
    public View getItemAtIndex(int index)
    {
        ViewGroup layout = findScrollingLayout();
        View v = null;
        if (layout != null && index >= 0 && index < layout.getChildCount())
        {
            v = layout.getChildAt(index);
        }
        return v;
    }

    public View getNextItem()
    {
        return getNextItem(false);
    }

    public View getPreviousItem()
    {
        return getPreviousItem(false);
    }

    /**
     * Selecting here scrolls smoothly without focus or click; past the last child the null result
     * is passed on and selectItem ignores it.
     */
    public View getNextItem(boolean shouldSelect)
    {
        View nextItemView = getItemAtIndex(mSelectedItemIndex + 1);

        // If we should select it
        if (shouldSelect)
        {
            selectItem(nextItemView, false, false, true);
        }
        return nextItemView;
    }


    public View getPreviousItem(boolean shouldSelect)
    {
        View previousItemView = getItemAtIndex(mSelectedItemIndex - 1);

        // If we should select it
        if (shouldSelect)
        {
            selectItem(previousItemView, false, false, true);
        }

        return previousItemView;
    }

    public View getNextPageView()
    {
        return mNextPageView;
    }

    public void setNextPageView(View nextPageView)
    {
        mNextPageView = nextPageView;
    }

    public View getPreviousPageView()
    {
        return mPrevPageView;
    }

    public void setPreviousPageView(View previousPageView)
    {
        mPrevPageView = previousPageView;
    }

    public int getPlacePreviousArrowAtIndex()
    {
        return mPlacePrevArrowAtIndex;
    }

    public void setPlacePreviousArrowAtIndex(int placePreviousArrowAtIndex)
    {
        this.mPlacePrevArrowAtIndex = placePreviousArrowAtIndex;
    }

    public int getOnPageLoadedSelectedIndex()
    {
        return mOnPageLoadedSelectedIndex;
    }

    public void setOnPageLoadedSelectedIndex(int onPageLoadedSelectedIndex)
    {
        this.mOnPageLoadedSelectedIndex = onPageLoadedSelectedIndex;
    }

    /**
     * Shows the given list without selecting anything, keeping the current selection index.
     */
    public void setCurrentPage(ArrayList<View> currentPage)
    {
        this.mCurrentList = currentPage;

        displayPage(mCurrentList, false, getOnPageLoadedSelectedIndex());
    }

    /**
     * Only stores the list; the next arrow changes at the next AddArrowImages call.
     */
    public void setNextPage(ArrayList<View> nextPage)
    {
        this.mNextPage = nextPage;
    }

    public void setPreviousPage(ArrayList<View> previousPage)
    {
        this.mPreviousPage = previousPage;
    }

    public ViewGroup getScrollingLayout()
    {
        return findScrollingLayout();
    }
    
    /**
     * True only for the two arrow ids.
     */
    public boolean isPagingView(View v)
    {
    	if(v != null)
    	{
    		if( v.getId() == PagingHorizontalScrollView.NEXT_PAGE_IMAGE_ID
    			|| v.getId() == PagingHorizontalScrollView.PREVIOUS_PAGE_IMAGE_ID)
    		{
    			return true;
    		}
    		else
    		{
                return false;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Replaces the tag of the first view in the current list whose BaseAioModel tag has the same
     * id as obj and reports whether one matched. obj must be a BaseAioModel or null, and null
     * matches nothing.
     */
    public boolean updateViewObject(Object obj)
    {
        boolean updated = false;
    	BaseAioModel bamObj = (BaseAioModel)obj;
    	
    	for(View v : mCurrentList)
        {
        	Object tag = v.getTag();
        	if(tag instanceof BaseAioModel)
        	{
        		if( obj instanceof BaseAioModel)
        		{
	        		BaseAioModel bamView = (BaseAioModel)v.getTag();
	        		if(bamView.getId() == bamObj.getId())
	        		{	
	        			v.setTag(bamObj);
	        			updated = true;
	        			break;
	        		}
        		}
        	}
        }
    	
    	return updated;
    }

    public interface OnSelectedItemListener
    {
        void onCurrentPageChanged(PagingHorizontalScrollView pagingView, int currentPageNumber, int pageSize);

        void onSelectedItemChanged(PagingHorizontalScrollView pagingView, View selectedItem, boolean selected);

        void onSelectedItemClicked(PagingHorizontalScrollView pagingView, View selectedItem, int itemIndex);
    }

    /**
     * The loader must call callback.onEvent with an ArrayList of views as the first argument, now
     * or later; an empty list marks a neighbour page as absent.
     */
    public interface OnLoadPageRequestListener
    {
        void onLoadPageRequest(PagingHorizontalScrollView pagingView, int requestedPageNumber, BaseAioEvent callback);
    }

    /**
     * The deferred scroll waits for a visible layout, because displayPage hides the layout while
     * it rebuilds.
     */
    @Override
    public void onGlobalLayout()
    {
        if (mScrollToItemOnLayoutChange && getScrollingLayout().getVisibility() == View.VISIBLE)
        {
            scrollToSelectedItem(false, mSelectedItemRequestFocus);
            mScrollToItemOnLayoutChange = false;
        }
    }

    /**
     * Acts only outside touch mode. Focus reaching this view is forwarded to the selected item;
     * focus reaching an item or one of its sub-views selects that item without requesting focus
     * again.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus && !isInTouchMode())
        {
            if (v == this)
            {
                // If the focus changed to this scrollview, select current item and request focus for item
                selectCurrentItem(false, true);
            }
            else
            {
                // Get tag because the view might be a sub view of the selected item at current index
                View view = (View)v.getTag(R.string.PagingHorizontalScrollViewParentItem);
                selectItem(view != null ? view : v, false, false, true);
            }
        }
    }

    /**
     * Lists are emptied in place, so callers holding the same list objects see them emptied; page
     * number and selection index return to 0 while the arrow views are kept.
     */
    public synchronized void clearAllPages()
    {
        if (mCurrentList != null)
        {
            mCurrentList.clear();
        }
        if (mNextPage != null)
        {
            mNextPage.clear();
        }
        if (mPreviousPage != null)
        {
            mPreviousPage.clear();
        }

        getScrollingLayout().removeAllViews();

        mCurrentPage = 0;
        mSelectedItemIndex = 0;
    }
   
    /**
     * Counts entries in the current list carrying the previous-arrow id or the thumb-back layout
     * id.
     */
    public int getVideoOffset()
    {
        int offset = 0;
        for(View v : mCurrentList)
        {
            switch(v.getId())
            {
                case PagingHorizontalScrollView.PREVIOUS_PAGE_IMAGE_ID:
                case R.id.layout_guide_playlist_thumb_back:
                    offset++;
                    break;
            }
        }

        return offset;
    }
    
    /**
     * Holds the target offset so the posted smoothScrollTo uses the values computed when it was
     * posted.
     */
    private class ScrollingRunnable implements Runnable{

		  private int x;
		  private int y;
		  
		  ScrollingRunnable(int x, int y){
			  this.x = x;
			  this.y = y;
		  }
		  
		  @Override
		  public void run() {
		       PagingHorizontalScrollView.this.smoothScrollTo(x, y);
		  }
	}
    
}
