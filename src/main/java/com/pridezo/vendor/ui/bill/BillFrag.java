/*
 * Builds a settlement bill from a total, a rebate amount, an optional comment and an optional
 * payment type, then posts it to the server. When goods are stored in SharedUtil, the total comes
 * from OilActivity: the edit button sends the current oil state there, and onActivityResult stores
 * what comes back and shows the sum. Otherwise the total is typed into edtTotal. create()
 * validates the fields and fetches an updToken, and only that request's success callback posts the
 * bill, so the bill request follows a token request. After a bill is created, the inputs and
 * cached oil state are cleared and BillActivity opens with the bill number.
 */
package com.pridezo.vendor.ui.bill;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pridezo.vendor.R;
import com.pridezo.vendor.beans.Pair;
import com.pridezo.vendor.ui.base.BaseFragment;
import com.pridezo.vendor.util.Constants;
import com.pridezo.vendor.util.SharedUtil;
import com.pridezo.vendor.util.ToastUtil;
import com.pridezo.vendor.util.Util;
import com.pridezo.vendor.volley.IRequest;
import com.pridezo.vendor.volley.RequestListener;
import com.pridezo.vendor.volley.TokenParams;
import com.pridezo.vendor.volley.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成结算单
 *
 */
public class BillFrag extends BaseFragment {

    private Spinner spinner;
    private List<Pair> datas = new ArrayList<Pair>();   //存放spinner所需数据
    private ArrayAdapter<Pair> arr_adapter;
    private EditText edtTotal, edtBack,edtComment;    //总额输入框,   返还输入框
    private Button btnCreate;  //生成结算单
    private TextView tvOilTotal;
    private Button btnEdit;
    private RelativeLayout rvBack;
    /**
     * Holds the code of the chosen extra payment type. When no types are stored, the spinner is
     * hidden and nothing sets this field, so the empty string is sent as payType.
     */
    private String payType = "";  //付款方式
    /**
     * total is shared between onActivityResult and create(): while the oil label has text,
     * create() sends the value stored here by the last oil result and does not reread the label.
     */
    private String total, back,comment;   //总额, 返还
    private RelativeLayout rv_normal;
    private RelativeLayout rv_oil;
    private RelativeLayout rv_spinner_container;
    /**
     * Request code for OilActivity; onActivityResult applies returned data only when this code
     * matches.
     */
    private final int REQUESTCODE = 10;
    private View view;


    /**
     * Last values returned by OilActivity. They are sent back to it on the next edit so its fields
     * and checked rows reopen as they were, and they are cleared after a bill is created.
     */
    private String strOilTotal = "";
    private String strNoOilTotal = "";
    private String strNoOilComment = "";
    private String goodsList;
    /**
     * JSON array of bill details built by OilActivity and sent unchanged as billDetailList; it is
     * reset to empty after each created bill.
     */
    private String billDetailList;

    @Override
    public void onClick(View v) {
        // The edit button passes the last oil result to OilActivity. Before any result has come
        // back, the strings are empty and goodsList is the stored list read in initData.
        switch (v.getId()) {
            case R.id.btn_create:
                create();
                break;
            case R.id.btn_edit:
                Bundle bundle = new Bundle();
                bundle.putString("strOilTotal", strOilTotal);
                bundle.putString("strNoOilTotal", strNoOilTotal);
                bundle.putString("strNoOilComment", strNoOilComment);
                bundle.putString("goodsList", goodsList);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(getActivity(), OilActivity.class);
                startActivityForResult(intent, REQUESTCODE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked. OilActivity attaches data only from its next button, so
        // leaving it any other way returns null data and keeps the previous values.
        if (data != null && requestCode == REQUESTCODE) {
            strOilTotal = data.getStringExtra("strOilTotal");
            strNoOilTotal = data.getStringExtra("strNoOilTotal");
            strNoOilComment = data.getStringExtra("strNoOilComment");
            goodsList = data.getStringExtra("goodsList");
            billDetailList = data.getStringExtra("billDetailList");
            Double oilTotal;
            if (strOilTotal.equals(""))
                oilTotal = 0.0;
            else
                oilTotal = Double.parseDouble(strOilTotal);

            Double noOilTotal;
            if (strNoOilTotal.equals(""))
                noOilTotal = 0.0;
            else
                noOilTotal = Double.parseDouble(strNoOilTotal);

            // Empty parts count as 0. For example, "" and "35" give 35.0, shown as "35.0", and
            // "12.5" and "3" give "15.5". The sum is rounded to cents, so 188.8 and 21.4 give "210.2".
            Double totalFee = Math.round((oilTotal + noOilTotal) * 100) / 100.0;
            total = String.valueOf(totalFee);

            // Putting the sum in tvOilTotal makes create() send total instead of reading edtTotal.
            tvOilTotal.setText(total);

        }
    }

    private void create() {
        // An empty label means no oil result is in use, because none has returned yet or the last
        // bill cleared it, so the typed total is read instead.
        if (tvOilTotal.getText().toString().trim().equals("") || tvOilTotal.getText().toString().trim() == null) {
            total = edtTotal.getText().toString().trim();
        }

        if (Util.checkNull(total)) {
            ToastUtil.showShortText(getActivity(), "总额不能为空");
            return;
        }
        // Any text worth zero is rejected: "0", "0.", "0.00", and the "0.0" that String.valueOf
        // gives when the oil amounts sum to zero.
        if (Float.parseFloat(total) == 0) {
            ToastUtil.showShortText(getActivity(), "总额不能为0元");
            return;
        }

        // isShown() is false when the field or any of its ancestors is hidden. In that case no
        // rebate is asked for and the whole total is sent as the rebate.
        if (edtBack.isShown()) {
            back = edtBack.getText().toString().trim();
            if (back == null || back.equals("")) {
                ToastUtil.showShortText(getActivity(), "参返金额不能为空");
                return;
            } else if (Float.parseFloat(back) > Float.parseFloat(total)) {
                ToastUtil.showShortText(getActivity(), "参返金额不能大于总额");
                return;
            }
        } else {
            back = total;
        }
        // The button stays disabled and the progress stays shown across both requests. Every error
        // or other callback re-enables and closes them, and so does the bill success callback.
        btnCreate.setEnabled(false);
        showProgress();
        TokenParams params = new TokenParams();
        // The first request only fetches an updToken; the bill is posted from its success
        // callback.
        IRequest.postSingle(getActivity(), "https://api.vendor.example/v2/updToken", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject obj = new JSONObject(json);
                    JSONObject data = obj.optJSONObject("data");

                    String updToken = data.optString("updToken");
                    createBill(updToken);

                } catch (JSONException e) {

                }
            }

            // Reads the comment when the bill is sent and adds it only if it is non-empty.
            // billDetailList is sent as it was last set by onActivityResult or by the reset after
            // the previous bill.
            private void createBill(String updToken) {
                comment = edtComment.getText().toString().trim();
                TokenParams params = new TokenParams();
                params.put("updToken", updToken);
                params.put("billTotalMoney", total);
                params.put("bonusMoney", back);
                params.put("payType", payType);
                params.put("billDetailList", billDetailList);
                if (!Util.checkNull(comment))
                    params.put("comment", comment);
                IRequest.postSingle(getActivity(), "https://api.vendor.example/v2/vnd/bill/create", params, new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        closeProgress();
                        try {
                            btnCreate.setEnabled(true);
                            JSONObject obj = new JSONObject(json);
                            JSONObject data = obj.optJSONObject("data");
                            String billNo = data.optString("billNo");

                            Bundle bundle = new Bundle();
                            bundle.putString("billNo", billNo);
                            // Clears the inputs and cached oil state so the next bill starts
                            // fresh. goodsList is reloaded from SharedUtil, so OilActivity next
                            // opens with the stored list and not the last returned one.
                            edtTotal.setText("");
                            edtBack.setText("");
                            edtComment.setText("");
                            total = "";
                            strOilTotal = "";
                            strNoOilTotal = "";
                            strNoOilComment = "";
                            goodsList = (String) SharedUtil.getSP(getActivity(), Constants.goodsList, "");
                            billDetailList = "";
                            tvOilTotal.setText("");
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), BillActivity.class);
                            intent.putExtras(bundle);
                            // Started through the activity, so the result goes back to the hosting
                            // activity with request code 0 and not to this fragment's
                            // onActivityResult.
                            getActivity().startActivityForResult(intent, 0);
                        } catch (JSONException e) {

                        }

                    }

                    @Override
                    public void requestError(VolleyError e) {
                        ToastUtil.makeToast(getActivity(), VolleyErrorHelper.getMessage(e, getActivity()));
                        btnCreate.setEnabled(true);
                        closeProgress();
                    }

                    @Override
                    public void requestOther(String json) {
                        btnCreate.setEnabled(true);
                        closeProgress();
                    }
                });
            }


            @Override
            public void requestError(VolleyError e) {
                ToastUtil.makeToast(getActivity(), VolleyErrorHelper.getMessage(e, getActivity()));
                btnCreate.setEnabled(true);
                closeProgress();
            }

            @Override
            public void requestOther(String json) {
                btnCreate.setEnabled(true);
                closeProgress();
            }
        });

    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // Both buttons are wired to this fragment's onClick.
        view = inflater.inflate(R.layout.frag_bill, null);
        rv_oil = (RelativeLayout) view.findViewById(R.id.rv_oil);
        rv_normal = (RelativeLayout) view.findViewById(R.id.rv_normal);
        tvOilTotal = (TextView) view.findViewById(R.id.tv_oil_total);

        btnEdit = (Button) view.findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(this);

        rvBack = (RelativeLayout) view.findViewById(R.id.rv_back);
        rv_spinner_container = (RelativeLayout) view.findViewById(R.id.spinner_container);

        btnCreate = (Button) view.findViewById(R.id.btn_create);
        btnCreate.setOnClickListener(this);

        edtTotal = (EditText) view.findViewById(R.id.edt_total);
        edtBack = (EditText) view.findViewById(R.id.edt_back);
        // 总额输入完成后，参返金额默认取总额
        edtTotal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Runs each time focus leaves the total field and overwrites any rebate typed earlier.
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String s = edtTotal.getText().toString().trim();
                    edtBack.setText(s);
                }
            }
        });

        edtTotal.addTextChangedListener(new TextLimit(edtTotal));

        edtBack.addTextChangedListener(new TextLimit(edtBack));

        edtComment = (EditText) view.findViewById(R.id.edt_comment);

        //-------------------------------spinner begin

        spinner = (Spinner) view.findViewById(R.id.spinner);
        fillSpinner();
        return view;
    }

    /**
     * Reads the extra payment types stored in SharedUtil as a JSON array of objects with name and
     * code. An empty value or "[]" hides the whole spinner container.
     */
    private void fillSpinner() {
        String extraPayType = (String) SharedUtil.getSP(getActivity(), Constants.extraPayType, "");
        if (extraPayType == null || extraPayType.equals("") || extraPayType.equals("[]")) {
            rv_spinner_container.setVisibility(View.GONE);
        } else {
            try {
                // Each item becomes a Pair with key from name and value from code. If parsing
                // fails partway, the items read so far are kept and the adapter is still built.
                JSONArray array = new JSONArray(extraPayType);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemObject = array.getJSONObject(i);
                    Pair pair = new Pair();
                    pair.key = itemObject.optString("name");
                    pair.value = itemObject.optString("code");
                    datas.add(pair);
                }
            } catch (JSONException e) {

            }

            arr_adapter = new ArrayAdapter<Pair>(getActivity(), R.layout.spinner_checked_text, datas) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    // Inflates a new row on every call instead of reusing convertView, and marks
                    // the selected position in the back and red colors so the open list shows the
                    // current choice.
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.spinner_item_layout, null);
                    TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
                    label.setText(datas.get(position).toString());
                    if (spinner.getSelectedItemPosition() == position) {
                        label.setBackgroundColor(getResources().getColor(R.color.back));
                        label.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        label.setBackgroundColor(getResources().getColor(R.color.white));
                        label.setTextColor(getResources().getColor(R.color.black));
                    }
                    return view;
                }
            };
            arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the code of the chosen Pair, which create() sends as payType.
                    payType = datas.get(position).value;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            spinner.setAdapter(arr_adapter);
        }
    }


    @Override
    protected void initData() {
        // Only the value "1" hides the rebate row; any other value, including the empty default,
        // leaves it visible.
        String fullBillBonusFlag = (String) SharedUtil.getSP(getActivity(), Constants.fullBillBonusFlag, "");
        if (fullBillBonusFlag.equals("1")) {
            rvBack.setVisibility(View.GONE);
        }


        goodsList = (String) SharedUtil.getSP(getActivity(), Constants.goodsList, "");
        // Any stored goods switches the layout to the oil row, where the total comes from
        // OilActivity. An empty list or "[]" shows the normal row with a typed total.
        if (goodsList == null || goodsList.equals("") || goodsList.equals("[]")) {
            rv_oil.setVisibility(View.GONE);
            rv_normal.setVisibility(View.VISIBLE);
        } else {
            rv_oil.setVisibility(View.VISIBLE);
            rv_normal.setVisibility(View.GONE);
        }


    }

}
