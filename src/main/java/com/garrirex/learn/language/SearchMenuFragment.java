package com.garrirex.learn.language;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bokay.learn.language.japanese.free.R;
import com.garrirex.checkout.BillingCodes;
import com.garrirex.checkout.BillingRequestType;
import com.garrirex.checkout.CheckoutController;
import com.garrirex.checkout.PaymentCallback;
import com.garrirex.library.View.NetworkErrorDialog;
import com.garrirex.library.util.AppLogger;
import com.garrirex.library.util.ByteCodec;
import com.garrirex.library.util.CipherUtil;
import com.garrirex.util.ApplicationContext;
import com.garrirex.util.DefaultPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * SearchMenuFragment
 */
public final class SearchMenuFragment extends Fragment implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, PaymentCallback {

    /**
     * The adapter for the list.
     */
    private SentenceListAdapter adapter;
    
    /**
     * The application preferences.
     */
    private DefaultPreferences purchaseStore;
    
    /**
     * The "clear search" button.
     */
    private ImageButton clearButton;
    
    private ApplicationContext appContext;
    /**
     * The search field.
     */
    private EditText searchInput;
    private LinearLayout statusLayout;
    /**
     * The in-app billing controller.
     */
    private CheckoutController billingHelper;
    
    /**
     * The tag for logging purposes.
     */
    private String logTag = "SearchMenuFragment";
    
    /**
     * The latest search word or {@code null} if there is none.
     */
    private String searchWord = null;
    /**
     * The chapter titles.
     */
    private String[] chapterTitles;
	/**
	 * The last inserted query.
	 */
	private String lastQuery = "";
	private char firstChar;
	private String wordText;
	private String meaningText;
	private String exampleText;
	private int searchMode = 2;
	private Cursor resultCursor;
	private Cursor dataCursor;
	private List<String> matchedIds = new ArrayList<String>();
	private Handler resultHandler = new Handler() {
	  @Override
	  @SuppressLint("NewApi")
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
	        case 1:
	        	// Each search hands on its own cursor, so the adapter closes every one it replaces.
	        	Cursor cursor = (Cursor) msg.obj;
	        	if (cursor != null && (!cursor.isClosed()))
	        	{
	        	    SearchMenuFragment.this.adapter.changeCursor(cursor);
	        	}
	        	break;
	        default:
	        	break;
        }
	  }
	};

    /**
     * Invoked to create the fragment's view hierarchy. Called by the fragment system.
     * 
     * @param layoutInflater The inflater for the layout.
     * @return The inflated view.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
    	AppLogger.debug(logTag, "------onCreateView=");
        // Get the inflated view
        View appView = layoutInflater.inflate(R.layout.search_menu_fragment, null);
        
        // Set the "clear search" button
        clearButton = (ImageButton)appView.findViewById(R.id.search_clear_bt);
        clearButton.setOnClickListener(this);
        // Set the search input
        searchInput = (EditText)appView.findViewById(R.id.search_query);
        searchInput.addTextChangedListener(this);
        statusLayout = (LinearLayout) appView.findViewById(R.id.text_chat_login_status_layout);
        statusLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
				v.setVisibility(View.GONE);
				return  false;
				}
		});
        return appView;
    }
    /**
     * Sets up the preferences, the chapter titles and the result list.
     * 
     * @param bundle The bundle from which to load the saved state.
     */
    @Override
    public final void onActivityCreated(Bundle bundle) {
    	super.onActivityCreated(bundle);
    	AppLogger.debug(logTag, "------onActivityCreated=");
        purchaseStore = new DefaultPreferences(getActivity());
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        chapterTitles = getResources().getStringArray(R.array.cate0);

        ListView sentencesListView = (ListView) getView().findViewById(R.id.searchListView);
        adapter = new SentenceListAdapter(getActivity());
        sentencesListView.setAdapter(adapter);
        sentencesListView.setFastScrollEnabled(true);
        sentencesListView.setOnItemClickListener(this);
		sentencesListView.setSaveEnabled(false);
        AppLogger.debug("life", "Dictionary onStop");
    }
    
    /**
     * Invoked when the fragment is created. Called by the fragment system.
     * 
     * @param bundle The bundle from which to load the saved state.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppLogger.debug(logTag, "------onCreate=");
    }
    
    /**
     * Invoked when the fragment resumes.
     */
    @Override
    public final void onResume() {
        super.onResume();
        AppLogger.debug(logTag, "------onResume=");
    }
    
    /**
     * Called when a fragment is first attached to its activity. Executed before the call to the
     * {@link #onCreate(Bundle)} method.
     * 
     * @param activity The activity to which the fragment is being attached.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        AppLogger.debug(logTag, "------onAttach=");
    }
    
    /**
     * Invoked when the fragment's state is saved.
     * 
     * @param bundle The bundle in which to store the state.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        AppLogger.debug(logTag, "------onSaveInstanceState=");
    }

    /**
     * Start the in-app billing service.
     */
    public final void startBilling() {
        if (!isUnlocked() && purchaseStore.isNetworkAvailable()) {
            billingHelper = CheckoutController.getInstance(getActivity(), this);
        }
    }

    /**
     * Stop the in-app billing service.
     */
    public final void stopBilling() {
       if (billingHelper != null) {
           billingHelper.release();
       }
    }

    /**
     * Checks whether the full version has been purchased.
     * 
     * @return Whether the full version has been purchased.
     */
    private boolean isUnlocked() {
        boolean unlocked = false;
        
        try {
        	String levelIndex = "0";
        	String apkKey = "bokayjapanese";
        	apkKey += "000".substring(0, 3 - levelIndex.length()) + levelIndex;
        	String result = purchaseStore.getString(ByteCodec.encode(apkKey.getBytes()));
        	result = new String(ByteCodec.decode(result), "UTF-8");
            if (!TextUtils.isEmpty(result) && result.contains("bokayjapanese")) {
                unlocked = true;
            }
        } catch (Exception ex) {
            // Any failure counts as not purchased
        }

        return unlocked;
    }
    /**
     * Invoked when the fragment is stopped.
     */
    @Override
    public final void onStop() {
        super.onStop();       
		AppLogger.debug(logTag, "------onStop=");
    }
    
    /**
     * Invoked by the fragment system when the activity result is received.
     * 
     * @param requestCode The request code (unique identifier).
     * @param resultCode The result code: success or failure.
     * @param data The activity result data.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (billingHelper != null) {
           billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Releases the billing service and the cursors when the view is destroyed.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        AppLogger.debug(logTag, "------onDestroyView=");
        // Stop the billing service
        if (billingHelper != null) {
            billingHelper.release();
        }
        // Close the search and result cursors
        if (dataCursor != null) {
            // Waits for a running search to finish reading it.
            synchronized (dataCursor) {
                dataCursor.close();
                dataCursor = null;
            }
        }
        if (resultCursor != null) {
            resultCursor.close();
            resultCursor = null;
        }
        // Close the cursor
        adapter.changeCursor(null);
    }
    
    /**
     * Performs the search.
     * 
     * @param keyword The search keyword.
     */
	private synchronized void startSearch(String keyword) {
		keyword = keyword.trim();
		if (TextUtils.isEmpty(keyword)
				|| keyword.equalsIgnoreCase(lastQuery)
				|| keyword.replace("*", "").equalsIgnoreCase(""))
			return;
		lastQuery = keyword;
		searchWord = keyword;
		adapter.markLoading();
		new SearchThread().start();
	}
    
	/**
	 * Invoked when a list item is selected.
	 * 
	 * @param parent The adapter view.
	 * @param view The view that was clicked.
	 * @param position The position of the item within the list.
	 * @param id The selected row ID.
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final String chapterTitle;
		final int chapterNo;
		final Intent newIntent;
		final Cursor c;
		boolean unlocked;
		c = (Cursor) adapter.getItem(position);
		int chapterIndexInt = c.getInt(1);
		chapterNo = chapterIndexInt % 100;
        unlocked = isUnlocked();
        if(chapterNo >= 300 && !unlocked)
		{
            if (purchaseStore.isNetworkAvailable()) {
                if (billingHelper != null) {
                    String orderId = "garrirex"
                            + System.currentTimeMillis();
                    String productId = null;
                    productId = "bokayjapanese"
                            + "000"
                            .substring(
                                    0,
                                    3
                                    - "0".length())
                            + "0";
                    ApplicationContext.sendEvent("Billing", "GG-BillingStart-S", "GG In-App Billing " + productId, 1L);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("productId", productId);
                    params.put("order", orderId);
                    billingHelper.checkout(params, BillingRequestType.CHECKOUT);
                }
            } else {
				ArrayList<Integer> requestCodeList = new ArrayList<Integer>();
				requestCodeList.add(0, 0);
				requestCodeList.add(1);
				requestCodeList.add(99);
				new NetworkErrorDialog(getActivity(), getResources().getString(R.string.app_check_the_network_set), requestCodeList).show();
				
            }
		}
		else
		{
			newIntent = new Intent(getActivity(), WordDetailView.class);
			newIntent.putExtra("word_detail_id", c.getString(0));
			newIntent.putExtra("daily_cat_id", String.valueOf(chapterIndexInt));
			chapterTitle = chapterTitles[(chapterIndexInt/100) - 1];
			newIntent.putExtra("daily_chapter_title", chapterTitle);
			newIntent.putExtra("daily_sentence_star", c.getInt(6));
			startActivity(newIntent);
		}
	}

	
	
	@Override
	public final void afterTextChanged(Editable editable) {
	    final String inserted = editable.toString();
		if (editable.length() != 0) {
			startSearch(inserted);
			statusLayout.setVisibility(View.GONE);
		}
		else
		{
			statusLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Not used.
	 */
	@Override
	public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}
	
	/**
	 * Not used.
	 */
	@Override
	public final void onTextChanged(CharSequence text, int start, int before, int count) {
	}
    
    /**
     * Decrypts the word entries and collects the ids of those that contain the search word.
     */
    private final class SearchThread extends Thread 
    {
		/**
		 * @see Thread#run()
		 */
		@Override
		public final void run() {
			super.run();
			Looper.prepare();
			Cursor words;
			synchronized (SearchMenuFragment.this) {
				if (dataCursor == null || dataCursor.getCount() == 0) 
				{
					dataCursor = appContext.database.queryAllWords();
				}
				words = dataCursor;
			}
			
			synchronized (words)
			{
				try {
					if (!TextUtils.isEmpty(searchWord))
					{

						AppLogger.debug("query", "------START------searchWord=" + searchWord);
						firstChar = Character.toLowerCase(searchWord.charAt(0));
						if (firstChar >= 'a' && firstChar <= 'z')
						{
							searchWord = searchWord.toLowerCase(Locale.ENGLISH);
						}else
						{
							searchWord = CipherUtil.normalize(searchWord);			
						}
						matchedIds.clear();
						dataCursor.moveToFirst();
						while (!dataCursor.isAfterLast())
						{
							exampleText = new String(CipherUtil.decrypt(dataCursor.getBlob(3), ApplicationContext.prefix));
							meaningText = new String(CipherUtil.decrypt(dataCursor.getBlob(2), ApplicationContext.prefix));
							wordText = new String(CipherUtil.decrypt(dataCursor.getBlob(1), ApplicationContext.prefix));
							wordText = wordText.toLowerCase(Locale.ENGLISH);
							
							if(wordText.contains(searchWord) || meaningText.contains(searchWord) || exampleText.contains(searchWord) )
							{
								matchedIds.add(dataCursor.getString(0));
							}
							dataCursor.moveToNext();
						}
						AppLogger.debug("query", "------size=" + matchedIds.size() + "------END------");
						resultCursor = appContext.database.queryWordsByIds(matchedIds.toArray(new String[matchedIds.size()]));
						resultHandler.sendMessage(resultHandler.obtainMessage(1, resultCursor));
					}
				} catch (Exception ex) {
					AppLogger.error("query", "------Exception=" + ex); 
				}
			}
			// Nothing is posted to this looper: quit it so that loop() returns and the thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}
    }

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_clear_bt:
			searchInput.setText("");
			((InputMethodManager) this.appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.searchInput, InputMethodManager.SHOW_IMPLICIT);
			break;
		default:
			break;
		}
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onPaymentSuccess(int requestType, HashMap<String, String> params) {
        if (requestType == BillingCodes.SUCCESS) {
            final String productId = params.get("productId");
            final String order = params.get("order");
            final String trackAction = params.get("trackAction");
            final String trackMsg = params.get("trackMsg");
            purchaseStore.putString(ByteCodec.encode(productId.getBytes()), ByteCodec.encode(("bokayjapanese" + order).getBytes()));
        	ApplicationContext.sendEvent("Billing", trackAction + "-S", trackMsg, 1L);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onPaymentFailure(int requestType, HashMap<String, String> params) {
        if (requestType == BillingCodes.FAILURE)
        {
            String alertMessage = "Error: ";
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            alertMessage += "Payment fails or is canceled,Please try again later.Thank you!";
            alertBuilder.setMessage(alertMessage);
            alertBuilder.setNeutralButton("OK", null);
            alertBuilder.create().show();
            final String trackAction = params.get("trackAction");
            final String trackMsg = params.get("trackMsg");
			AppLogger.debug(logTag, "------onPayFailure=" + trackMsg);
            ApplicationContext.sendEvent("Billing", trackAction + "-S", trackMsg, 1L);
        }
    }


}
