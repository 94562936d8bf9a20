/*
 * Shows the earlier buy records for one portfolio and stock, takes a sell quantity per record, and
 * saves a sell record tied to the chosen buys. onCreate copies the sell details from the fragment
 * arguments into string fields. onCreateView starts a worker thread that loads the buy records and
 * then, on the UI thread, adds the header and footer, sets the adapter and wires the confirm and
 * cancel buttons. Confirm collects the typed quantities from the adapter, saves on another worker
 * thread, and returns to the portfolio screen on success. Each background job opens the progress
 * box first and closes it when done.
 */
package com.zentetec.on.portfolio.backup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zentetec.on.R;
import com.zentetec.on.cBasicSharePerferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SellFragment extends SavePortfolioFragment {

    //UI
    View _view;
    ListView _listView;

    //data
    String _strPID, _strStock, _strAmount, _strQty, _strDate, _strSurcharge, _strRemark;
    /**
     * Built on the worker thread in initialList and read later by the confirm handler; its sparse
     * array maps a row key to the text typed for that row.
     */
    SellAdapter _adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every field stays null and is still passed on to the load and save
        // calls.
        if (getArguments() != null) {
            _strPID = getArguments().getString("pid");
            _strStock = getArguments().getString("stockCode");
            _strAmount = getArguments().getString("amount");
            _strQty = getArguments().getString("qty");
            _strDate = getArguments().getString("date");
            _strSurcharge = getArguments().getString("surcharge");
            _strRemark = getArguments().getString("remark");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.portfolio_sell_frag, container, false);
        _listView = (ListView) _view.findViewById(R.id.lv_portfolio);
        // The worker closes this box after initialList returns, even when loading fails, because
        // initialList catches its own exceptions.
        _showProgressBox();
        new Thread(new Runnable() {
            @Override
            public void run() {
                initialList();
                _killProgressBox();
            }
        }).start();
        return _view;
    }

    private void initialList(){
        try {
            // Asks for records of type "buy" for this portfolio and stock; this runs inside the
            // worker thread, off the UI thread.
            final ArrayList<HashMap<String, Object>> recordList = _xmlTreatment.readUserFavoriteRecord(_strPID,_strStock,"buy" );
            _adapter = new SellAdapter(getActivity(), recordList);
            // List view changes must happen on the UI thread, so the header, footer and adapter
            // are set up here.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View header = getActivity().getLayoutInflater().inflate(R.layout.portfolio_sell_list_header, null);
                    View footer = getActivity().getLayoutInflater().inflate(R.layout.portfolio_sell_list_footer, null);

                    // Header and footer are added before setAdapter, which older platform versions
                    // require for header views.
                    _listView.addHeaderView(header);
                    _listView.addFooterView(footer);

                    _listView.setAdapter(_adapter);

                    footer.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnConfirmOnClick();
                        }
                    });
                    footer.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnCancelOnClick();
                        }
                    });
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    private void btnConfirmOnClick(){
        _showProgressBox();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<String> buyTxidList = new ArrayList<>();
                    ArrayList<String> sellQty = new ArrayList<>();
                    // Only entries whose text passes isInteger are sent, so null, blank or
                    // non-numeric rows are skipped; e.g. {0:"100", 2:"abc", 3:null} sends only row
                    // 0's txid with quantity "100".
                    for (int i = 0; i < _adapter.getSparseArray().size(); i++) {
                        int key = _adapter.getSparseArray().keyAt(i);
                        String value = _adapter.getSparseArray().valueAt(i);
                        if(value != null && isInteger(value)){
                            // The key indexes the adapter's own items, so the txid comes from the
                            // buy record at that position.
                            buyTxidList.add(_adapter.getItem(key).get("txid").toString());
                            sellQty.add(value);
                        }
                    }
                    // buyTxidList and sellQty are parallel lists: the i-th quantity belongs to the
                    // i-th buy txid.
                    String response = _xmlTreatment.saveUserFavoriteRecord(_strPID, _strStock, "sell", _strAmount, _strQty, _strDate, _strSurcharge, _strRemark,buyTxidList,sellQty);
                    // Line breaks are stripped and case is ignored, so "success\r\n" also counts
                    // as success and leads back to the portfolio screen.
                    if (response.replaceAll("[\\r\\n]+", "").equalsIgnoreCase("SUCCESS")) {
                        btnCancelOnClick();
                    }else if(response.replaceAll("[\\r\\n]+", "").equalsIgnoreCase("ERR_INVALID_SELL_QTY")){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(getActivity().getResources().getString(R.string.txt_record_not_match));
                                _killProgressBox();
                            }
                        });
                    }else{
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(response);
                                _killProgressBox();
                            }
                        });
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(String.valueOf(e));
                        }
                    });
                }
                // Reached after every branch, so the box is also closed on the success and
                // exception paths.
                _killProgressBox();
            }
        }).start();

    }

    private void btnCancelOnClick(){
        PortfolioFragment_backup fragment = new PortfolioFragment_backup();
        // Clears the stored "USER_FAVORITE_STOCK" value before swapping a new
        // PortfolioFragment_backup into the portfolio container.
        cBasicSharePerferenceHelper.SaveStringWithKeyAndValue("USER_FAVORITE_STOCK", "");
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.portfolioFragmentContainer, fragment).commit();
    }
}
