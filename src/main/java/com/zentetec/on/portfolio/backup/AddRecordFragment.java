/*
 * Form for adding a stock code to the user's list, or for recording a buy or sell of it, through
 * _xmlTreatment. The Confirm handler reads the radio group and text fields into the str* fields
 * and validates them on the UI thread. It then starts a worker thread that runs savePortfolioBuy
 * or savePortfolioSell, and those methods read the same fields. Since the save methods run off the
 * UI thread, every message goes through showDialog, which posts to runOnUiThread. Cancel or a
 * successful save calls switchToFront, which returns to PortfolioFragment_backup; a sale against
 * several buy records passes the fields to SellFragment instead.
 */
package com.zentetec.on.portfolio.backup;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.zentetec.on.R;
import com.zentetec.on.cBasicSharePerferenceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class AddRecordFragment extends SavePortfolioFragment {
    private EditText et_stock, et_amount, et_qty, et_date, et_surcharge, et_remark;
    private ScrollView _scrollView;
    private View _view;
    /**
     * Starts at the current time and keeps the last picked date, so the picker reopens on that
     * date.
     */
    private Calendar myCalendar = Calendar.getInstance();
    /**
     * The Confirm handler fills these before the save thread starts; the save methods read only
     * these fields and never the EditTexts.
     */
    private String strPid, strStock, strAmount, strSurcharge, strRemark, strQty, strDate;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.portfolio_add_record_frag, container, false);
        _scrollView = (ScrollView) _view.findViewById(R.id.scrollViewAddRecord);
        
	 	initEditText();
	 	initButton();
	 	
        return _view;
	}
	
	// Retrieve EditText XMLs data
	private void initEditText() {
		et_stock = (EditText) _view.findViewById(R.id.edittxt_search);
		// When the search box gains focus, its background is switched to edittxt_search_empty.
		et_stock.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View view, boolean hasFocus) {
		        if (hasFocus) {
		            view.setBackgroundResource(R.drawable.edittxt_search_empty);
		        }
		    }
		});
		et_amount = (EditText) _view.findViewById(R.id.editTextAmount);
		et_qty = (EditText) _view.findViewById(R.id.editTextQty);
		et_date = (EditText) _view.findViewById(R.id.editTextTradingDate);
		// The date is set only through the picker dialog. The dialog opens each time the field
		// gains focus, not when a field that already has focus is tapped.
		et_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View view, boolean hasFocus) {
		        if (hasFocus) {
		        	showDatePickerDialog();
		        }
		    }
		});
		et_surcharge = (EditText) _view.findViewById(R.id.editTextSubcharge);
		et_remark = (EditText) _view.findViewById(R.id.editTextRemark);

		et_remark.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
		    	// Scrolls the top of the remark field into view, then posts requestFocus so that
		    	// it runs after this touch has been handled. Returning false still lets the
		    	// EditText receive the touch.
		    	_scrollView.smoothScrollTo(0, et_remark.getTop());  
		        Log.d("smoothScrollTo", et_remark.getPivotY()+"");
		        _scrollView.post(new Runnable() {  
		            public void run() {  
		            	et_remark.requestFocus();  
		            }  
		          });
		        
				return false;
			}
		});
		
    }
	
	private void initButton() {
	     Button Cancelbtn = (Button) _view.findViewById(R.id.btn_Cancel);
	     // Cancel saves nothing and goes back to the portfolio list.
	     Cancelbtn.setOnClickListener(new View.OnClickListener() {
	        @Override
			public void onClick(View v) {
	        	switchToFront();
	        }
	     });
	     
	     Button Confirmbtn = (Button) _view.findViewById(R.id.btn_Confirm);
	     Confirmbtn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	/*-- Function: Save buy or sell record --*/
	        	String strType = getActivity().getResources().getString(R.string.buy);
	        	boolean needCheck = false;
	        	
	        	RadioGroup mRadioGroup = (RadioGroup) _view.findViewById(R.id.main_radiogroup);
	        	// needCheck is true only when Buy or Sell is checked. With no selection, the entry
	        	// is treated as adding a stock code on its own.
	        	if (mRadioGroup.getCheckedRadioButtonId() == -1) {
					needCheck = false;
				}
				else {// If someone checked one of radio buttons!
					{ int checkedId = mRadioGroup.getCheckedRadioButtonId(); // ids are not constants here, so if/else
						if (checkedId == R.id.radioButtonBuy) {
							needCheck = true;
							strType = getActivity().getResources().getString(R.string.buy);
						}
						
						else if (checkedId == R.id.radioButtonSell) {
							needCheck = true;
							strType = getActivity().getResources().getString(R.string.sell);
						}
	
					}
				}
	        	
	        	strPid = getPID();
				strStock = et_stock.getText().toString();
				strAmount = et_amount.getText().toString();
				strQty = et_qty.getText().toString();
				// strDate holds what formatDate returns for the picker text; an empty result fails
				// the date check below.
				strDate = formatDate(et_date.getText().toString());
				strSurcharge = et_surcharge.getText().toString();
				strRemark = et_remark.getText().toString();
				
				if (needCheck) {
	        		Resources res = getActivity().getResources();
	        		// Required fields are checked in the order stock, amount, quantity, date, and
	        		// only the first empty one is reported. The type label is filled into the
	        		// amount and quantity messages.
	        		if (strStock.length() <= 0) {
	    	 			showDialog(res.getString(R.string.txt_enter_stock),
		                		   null);
	    	 			return;
	        		}
	        		else if (strAmount.length() <= 0) {
	    	 			showDialog(res.getString(R.string.txt_amount_check, strType),
		        			        null);
	    	 			return;
	        		}
					else if (strQty.length() <= 0) {
	    	 			showDialog(res.getString(R.string.txt_qty_check, strType),
		        			        null);
	    	 			return;
					}
					else if (strDate.length() <= 0) {
	    	 			showDialog(res.getString(R.string.txt_trad_date_check),
		        			        null);
	    	 			return;
					}
					// These format checks return without any message. The stock code and quantity
					// must pass isInteger, and the amount must parse as a double.
					if(isInteger(strStock) == false) {
		    	 		_killProgressBox();
		    	 		return;
					}
					
					if (isDecimal(strAmount) == false) {
		    	 		_killProgressBox();
		    	 		return;
					}
					
					if (isInteger(strQty) == false) {
		    	 		_killProgressBox();
		    	 		return;
					}
					
					if (strDate.equals("")) {
		    	 		_killProgressBox();
		    	 		return;
		        	}
	        	}
	        	else if (strAmount.length() > 0 || strQty.length() > 0 || strDate.length() > 0) {
	 				showDialog(getActivity().getResources().getString(R.string.txt_type_check),
	     	   	   	           null);
	 				_killProgressBox();
	 				return;
	        	}
	        	
	        	// Copied to a final local so that the worker thread's Runnable can read it.
	        	final boolean fNeedCheck = needCheck;
	        	// With no type, the buy path runs with needCheck false, which sends an empty type
	        	// and so only adds the stock code.
	        	if (mRadioGroup.getCheckedRadioButtonId() == -1) {
	            	_showProgressBox();
	    			new Thread(new Runnable() {
						public void run() {
							savePortfolioBuy(fNeedCheck);
						}
					}).start();
				}
				else {// If someone checked one of radio buttons!
					{ int checkedId = mRadioGroup.getCheckedRadioButtonId(); // ids are not constants here, so if/else
						if (checkedId == R.id.radioButtonBuy) {
			            	_showProgressBox();
			    			new Thread(new Runnable() {
								public void run() {
									savePortfolioBuy(fNeedCheck);
								}
							}).start();
							
						}
						
						else if (checkedId == R.id.radioButtonSell) {
			            	_showProgressBox();
			    			new Thread(new Runnable() {
								public void run() {
									savePortfolioSell();
								}
							}).start();
						}
	
					}
				}
	        }
	     });
	}
	
	/* Function: Save Buy Record feature */
	private void savePortfolioBuy(boolean needCheck) {
  	 	// An empty type marks a plain add of the stock code, and "buy" is sent only when Buy was
  	 	// checked. The last two arguments, the buy-record ids and their sell quantities, are null
  	 	// for this path.
  	 	String strBuy = "";
		if (needCheck) {
  	 		strBuy = "buy";
  	 	}
  	 	
  	 	try {
	  	 	String response = _xmlTreatment.saveUserFavoriteRecord(strPid,
	  	 			                                  			   strStock,
	  	 			                                  			   strBuy,
	  	 								                 		   strAmount,
	  	 								                 		   strQty,
	  	 								                 		   strDate,
	  	 								                 		   strSurcharge,
	  	 								                 		   strRemark,
	  	 								                 		   null,
	  	 								                 		   null);
	  	 	// The progress box is closed before any dialog, whatever the result.
	  	 	_killProgressBox();	
	  	 	// Line breaks are stripped before the comparison, so SUCCESS followed by CR/LF still
	  	 	// matches, in any case.
	  	 	if (response.replaceAll("[\\r\\n]+", "").equalsIgnoreCase("SUCCESS")) {
      			// An empty quantity means a plain add, so the list-updated message is shown;
      			// otherwise the stock-updated message names the code. Pressing OK on either
      			// returns to the list.
      			if (strQty.length() <= 0) {
    	 			showDialog(getActivity().getResources().getString(R.string.txt_list_updated),
		           			   new DialogInterface.OnClickListener(){
	     		                   public void onClick(DialogInterface dialog, int id){
		     		            	   switchToFront();
	     		                   }
		           			   });
      			}
      			else {
      				showDialog(getActivity().getResources().getString(R.string.txt_stock_updated, strStock),
      						   new DialogInterface.OnClickListener(){
		                   		   public void onClick(DialogInterface dialog, int id){
      		                	   	   switchToFront();
	  	                   		   }
      						   });
      			}
	        }
		  	else if (response.replaceAll("[\\r\\n]+", "").equalsIgnoreCase("WARN_EXCESS_SEC_CODE_MAX:20")) {
	 			showDialog(getActivity().getResources().getString(R.string.txt_list_limit),
	     	   	 		   new DialogInterface.OnClickListener(){
	     		                public void onClick(DialogInterface dialog, int id){
	     		            	   switchToFront();
	     		                }
	     	   	 		   });
			}
			else {
				// Any other server text is shown trimmed, and the form stays open.
				showDialog(response.trim(), null);
			}
		} catch (Exception ex) {
			// A null response or a failed call ends up here. The dialog is skipped when
			// getActivity is null, because showDialog needs the activity.
			_killProgressBox();
			if (getActivity() != null) {
				showDialog(ex.toString(), null);
			}
		}
	}
	
	/* Function: Save Sell Record feature */
	private void savePortfolioSell() {
		try {
		  	// Reads only this user's buy records for the entered stock code. Those records decide
		  	// both whether the sale fits and how it is applied.
		  	ArrayList<HashMap<String, Object>> recordList = _xmlTreatment.readUserFavoriteRecord(strPid,
		  	  	                                                                                strStock,
		  	  	                                                                                "buy");
		  	// A sale larger than the unsold quantity across those records is refused before
		  	// anything is sent.
		  	if (!checkValidQty(recordList, strQty)) {
  	        	showDialog(getActivity().getResources().getString(R.string.txt_sell_amount_check),
    	                   null);
	    		_killProgressBox();
    		}
	        else {
		  	 	_killProgressBox();
		  	  	if (recordList != null && recordList.size() > 0) {
		  	  		// With one buy record, the whole sale is applied to it. buyTxidList and
		  	  		// sellQty are parallel lists, pairing each buy txid with the quantity sold
		  	  		// from it.
		  	  		if (recordList.size() == 1) {
		  	  			ArrayList<String> buyTxidList = new ArrayList<String>();
 		  	       	 	ArrayList<String> sellQty = new ArrayList<String>();
		  	  			buyTxidList.add(recordList.get(0).get("txid").toString());
		  	       	 	sellQty.add(strQty); 
		  	  			
		  	  			String response = _xmlTreatment.saveUserFavoriteRecord(strPid,
		  	  	  	                                                 			  strStock,
		  	  	  	                                                 			  "sell",
		  	  	  	                                               			  strAmount,
		  	  	  	                                               			  strQty,
		  	  	  	                                               			  strDate,
		  	  	  	                                               			  strSurcharge,
		  	  	  	                                               			  strRemark,
		  	  	  	                                               			  buyTxidList,
		  	  	  	                                               			  sellQty);
		  	  			if (response.replaceAll("[\\r\\n]+", "").equalsIgnoreCase("SUCCESS")) {
		  	  				showDialog(getActivity().getResources().getString(R.string.txt_stock_updated, strStock),
		  	  						   new DialogInterface.OnClickListener(){
				               		           public void onClick(DialogInterface dialog, int id){
				                       	           switchToFront();
				  	               		       }
		  	  						   });
		  	  			}
		  	  			else if (response.replaceAll("[\\r\\n]+", "").contains("ERR_BUY_SELL_QTY_INCORRECT")) {
		  	  				showDialog(getActivity().getResources().getString(R.string.txt_sell_amount_check),
	  	                		   	   null);
		  	  			}
		  	  			else {
		  	  				showDialog(response.trim(), null);
		  	  			}
		  	  		}
		  	  		else {
		  	  			// With several buy records, the entered fields are passed to SellFragment
		  	  			// under these keys, and that screen decides which records the sale is
		  	  			// split across.
		  	  			Bundle data = new Bundle();
		  	  			data.putString("pid", strPid);
		  	  			data.putString("stockCode", strStock);
		  	  			data.putString("amount", strAmount);
		  	  			data.putString("qty", strQty);
		  	  			data.putString("date", strDate);
		  	  			data.putString("surcharge", strSurcharge);
		  	  			data.putString("remark", strRemark);
		  	  			
		  	  			SellFragment fragment = new SellFragment();
		  	  			fragment.setArguments(data);
		  	  			FragmentManager fm = getActivity().getSupportFragmentManager();
					    FragmentTransaction transaction = fm.beginTransaction();
				
					    transaction.replace(R.id.portfolioFragmentContainer, fragment).commit();
		  	  		}
		  	  	}
		  	  	else {
		  	  		// A null or empty buy-record list means there is nothing to sell.
		  	  		int resid = R.string.txt_list_not_exist;
		  	  		showDialog(getActivity().getResources().getString(resid),
		  	  				   null);
		  	  	}
		  	}
		} catch (Exception ex) {
		  	_killProgressBox();
		  	if (getActivity() != null) {
		  		showDialog(ex.toString(), null);
		  	}
		}
	}
	
	/**
	 * Sums qty minus total_qty over all records, truncating to int after each addition, and fails
	 * only when the requested quantity is larger. For records of 100 with 40 sold and 50 with 0
	 * sold, the total is 110, so 100 passes and 120 fails. A null list or a non-integer quantity
	 * throws into the catch, and the local _isEditMode keeps its value of true.
	 */
	private boolean checkValidQty(ArrayList<HashMap<String, Object>> list,  String strQty) {
		boolean _isEditMode = true;
		int totalQtr = 0;
		
		try {
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, Object> tempMap = list.get(i);
				totalQtr = (int)(totalQtr + (getDouble("qty", tempMap) - getDouble("total_qty", tempMap)));
			}
			
			if (Integer.parseInt(strQty) > totalQtr) {
				_isEditMode = false;
			}
		} catch (Exception ex) {}
		
		return _isEditMode;
	}

    /**
     * Accepts any text that Double.parseDouble accepts, including forms such as 1e3 or -5.
     */
    private boolean isDecimal(String s) {
    	try {
    		Double.parseDouble(s);
    		return true;
    	} catch (NumberFormatException e) {
    		return false;
    	}
    }

    /**
     * Missing keys, null values and non-numeric text all give 0.0, so a record without total_qty
     * counts as having nothing sold.
     */
    protected double getDouble(String key, HashMap<String, Object> data) {
		double d = 0.0;
		
    	try {
			d = data != null ? Double.parseDouble(data.get(key).toString()) : 0.0;
    	} catch (Exception e) {}
    	
    	return d;
    }
	
	/**
	 * Returns userPID from the locally stored user info, or "" when that info is null, empty or
	 * cannot be read.
	 */
	public String getPID() {
		String ret = "";
   	 
      	try {
          	HashMap<String,Object> map = new HashMap<String,Object>();
	    	map = _xmlTreatment.readLocalUserInfo();
			ret = map != null && map.size() > 0 ? map.get("userPID").toString() : "";
		}catch (Exception ex){
	 	}
		return ret;
	} 
	
	private void updateLabel() {
	    // Writes myCalendar into the date field as dd/MM/yyyy; Locale.US keeps the digits from
	    // depending on the device locale.
	    String myFormat = "dd/MM/yyyy";
	    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
	    et_date.setText(sdf.format(myCalendar.getTime()));
	}

    public void showDatePickerDialog() {
        // Opens on myCalendar's date. Months are zero-based in both Calendar and the callback, so
        // they pass through unchanged.
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_DARK, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            	myCalendar.set(Calendar.YEAR, year);
            	myCalendar.set(Calendar.MONTH, monthOfYear);
            	myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));

        dpd.show();
    }
    
    private void switchToFront() {
    	PortfolioFragment_backup fragment = new PortfolioFragment_backup();
		// The USER_FAVORITE_STOCK preference is cleared to "" before the list fragment replaces
		// this one.
		cBasicSharePerferenceHelper.SaveStringWithKeyAndValue("USER_FAVORITE_STOCK", "");
	    getActivity().getSupportFragmentManager().beginTransaction()
		              .replace(R.id.portfolioFragmentContainer, fragment)
		              .commit();
    }
    
    /* Function: Dialog alert box*/
	private void showDialog(final String _msg,
						    final DialogInterface.OnClickListener onClickListener) {
	    // Posted to the UI thread because the save methods call this from worker threads. With a
	    // null listener, the confirm button only closes the dialog.
	    getActivity().runOnUiThread(new Runnable() {
	        public void run() {
	        	new AlertDialog.Builder(getActivity())
	            	.setMessage(_msg)
	                .setPositiveButton(getActivity().getResources().getString(R.string.confirm), onClickListener)
	                .show();
	        }
	    });
	}
}
