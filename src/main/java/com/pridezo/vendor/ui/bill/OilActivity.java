/*
 * Lets the user split a bill into an oil amount, tied to one or more checked oil goods, and a
 * non-oil amount with a description, then returns both to the caller. fillContainer makes one
 * checkable row for each goods entry whose type is not NO_OIL and stores that Goods object as the
 * row's tag; a click toggles its isChecked. On next, buildList reads the tags back into goodses
 * and builds billDetails, the inputs are validated, and both lists are turned into JSON and
 * returned with RESULT_OK. initData looks up the NO_OIL goods id separately from the stored list,
 * because the rows never include that entry.
 */
package com.pridezo.vendor.ui.bill;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridezo.vendor.R;
import com.pridezo.vendor.beans.BillDetail;
import com.pridezo.vendor.beans.Goods;
import com.pridezo.vendor.enums.OilTypeEnum;
import com.pridezo.vendor.ui.base.BaseActivity;
import com.pridezo.vendor.util.Constants;
import com.pridezo.vendor.util.SharedUtil;
import com.pridezo.vendor.util.ToastUtil;
import com.pridezo.vendor.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OilActivity extends BaseActivity {

    private TextView tvReset;
    private EditText oilTotal, noOilTotal, noOilComment;   //油费,  非油费
    private Button btnNext;
    private LinearLayout oilTypeContainer;
    /**
     * Goods id of the first NO_OIL entry in the stored list, used for the non-oil detail; it stays
     * 0 if there is none.
     */
    private int nonOilId;  //非油品id
    /**
     * Goods JSON the rows are built from: the caller's list on open, the stored list after a
     * reset, and the serialized row states just before returning.
     */
    private String goodsList;
    /**
     * Both lists are rebuilt by buildList on each next press. goodses follows the row order, and
     * billDetails holds the oil details first and then the non-oil one.
     */
    private List<Goods> goodses = new ArrayList<Goods>();
    private List<BillDetail> billDetails = new ArrayList<BillDetail>();
    private String billDetailList;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reset rebuilds the rows from the list stored in SharedUtil instead of the one
            // received in the intent. removeAllViews comes first because fillContainer only
            // appends rows.
            case R.id.reset:
                oilTotal.setText("");
                noOilTotal.setText("");
                noOilComment.setText("");
                billDetailList = "";
                goodsList = (String) SharedUtil.getSP(this, Constants.goodsList, "");
                oilTypeContainer.removeAllViews();
                fillContainer();
                break;

            case R.id.btn_oil_next:
                // At least one amount is required, and a non-oil amount and its description must
                // be given together.
                if (oilTotal.getText().toString().trim().equals("") && noOilTotal.getText().toString().trim().equals("")) {
                    ToastUtil.showShortText(this, "请输入油品或非油品价格");
                    return;
                }

                if (!noOilTotal.getText().toString().equals("") && noOilComment.getText().toString().equals("")) {
                    ToastUtil.showShortText(this, "请输入非油品种类");
                    return;
                }

                if (noOilTotal.getText().toString().equals("") && !noOilComment.getText().toString().equals("")) {
                    ToastUtil.showShortText(this, "请输入非油品价格");
                    return;
                }
                // buildList must run before the checks below, because they read goodses, which it
                // fills from the current rows.
                buildList();

                //如果用户添加了油费价格，则必须选择油品种类
                if (!oilTotal.getText().toString().equals("")) {
                    // An oil amount needs at least one checked row, and a checked row needs an oil
                    // amount. For example, an amount of "200" with no row checked stops here, and
                    // so does a checked row with no amount.
                    boolean flag = false;
                    for (int i = 0; i < goodses.size(); i++) {
                        if (goodses.get(i).isChecked) {
                            flag = true;
                        }
                    }

                    if (flag == false) {
                        ToastUtil.showShortText(this, "请输入油品种类");
                        return;
                    }

                }

                boolean flag = false;
                for (int i = 0; i < goodses.size(); i++) {
                    if (goodses.get(i).isChecked) {
                        flag = true;

                    }
                }
                if (flag == true && oilTotal.getText().toString().equals("")) {
                    ToastUtil.showShortText(this, "请输入油品价格");
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("strOilTotal", oilTotal.getText().toString().trim());
                intent.putExtra("strNoOilTotal", noOilTotal.getText().toString().trim());
                intent.putExtra("strNoOilComment", noOilComment.getText().toString().trim());

                // Both strings are built from the lists buildList just filled. The returned
                // goodsList keeps each row's isChecked, so fillContainer can restore the checks
                // when the caller reopens this screen.
                toBillDetailListString();
                intent.putExtra("billDetailList", billDetailList);
                toGoodsListString();
                intent.putExtra("goodsList", goodsList);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Writes every row's Goods, including isChecked, to a JSON array. The rows exclude NO_OIL
     * goods, so the result never holds the non-oil entry, which is why nonOilId is read from the
     * stored list.
     */
    private void toGoodsListString() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < goodses.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("companyId", goodses.get(i).companyId);
                jsonObject.put("goodsId", goodses.get(i).goodsId);
                jsonObject.put("goodsType", goodses.get(i).goodsType);
                jsonObject.put("goodsName", goodses.get(i).goodsName);
                jsonObject.put("isChecked", goodses.get(i).isChecked);
            } catch (JSONException e) {

            }
            jsonArray.put(jsonObject);
        }
        goodsList = jsonArray.toString();
    }

    /**
     * Collects the row tags in order. When an oil amount is given, it adds one detail per checked
     * row and puts the whole oil amount only on the first one. For example, checked rows A and B
     * with oil "300" give A with "300" and B with no amount set here.
     */
    private void buildList() {
        goodses.clear();
        billDetails.clear();

        //先加油品项
        int count = oilTypeContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            CheckedTextView view = (CheckedTextView) oilTypeContainer.getChildAt(i);
            Goods goods = (Goods) view.getTag();
            goodses.add(goods);
        }

        if (!oilTotal.getText().toString().trim().equals("")) {
            for (int i = 0; i < goodses.size(); i++) {
                if (goodses.get(i).isChecked) {

                    BillDetail billDetail = new BillDetail();
                    billDetail.goodsId = goodses.get(i).goodsId;
                    billDetails.add(billDetail);
                }
            }
            if (billDetails.size() > 0) {
                billDetails.get(0).goodsMoney = oilTotal.getText().toString().trim();
            }
        }

        // The non-oil detail always goes last and uses nonOilId with the typed amount and
        // description.
        if (!noOilTotal.getText().toString().trim().equals("")) {
            BillDetail billDetail = new BillDetail();
            billDetail.goodsId = nonOilId;
            billDetail.goodsMoney = noOilTotal.getText().toString().trim();
            billDetail.goodsMemo = noOilComment.getText().toString().trim();
            billDetails.add(billDetail);
        }
    }

    /**
     * Makes one JSON object per detail with goodsId, goodsMoney and goodsMemo. org.json drops a
     * key whose value is null, and an empty list gives "[]".
     */
    private void toBillDetailListString() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < billDetails.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("goodsId", billDetails.get(i).goodsId);
                jsonObject.put("goodsMoney", billDetails.get(i).goodsMoney);
                jsonObject.put("goodsMemo", billDetails.get(i).goodsMemo);
            } catch (JSONException e) {
            }
            jsonArray.put(jsonObject);
        }
        billDetailList = jsonArray.toString();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_oil);

        tvReset = (TextView) findViewById(R.id.reset);

        oilTotal = (EditText) findViewById(R.id.oil_total);
        noOilTotal = (EditText) findViewById(R.id.noOil_total);
        noOilComment = (EditText) findViewById(R.id.noOil_comment);

        btnNext = (Button) findViewById(R.id.btn_oil_next);

        oilTypeContainer = (LinearLayout) findViewById(R.id.oil_type_container);

        //取出传过来的值
        Intent intent = getIntent();
        // Restores the amounts and goods list passed by the caller; the rows' checked marks come
        // from the isChecked values inside goodsList.
        String strOilTotal = intent.getStringExtra("strOilTotal");
        String strNoOilTotal = intent.getStringExtra("strNoOilTotal");
        goodsList = intent.getStringExtra("goodsList");
        oilTotal.setText(strOilTotal);
        noOilTotal.setText(strNoOilTotal);
        noOilComment.setText(intent.getStringExtra("strNoOilComment"));

        fillContainer();
    }

    @Override
    protected void initListeners() {
        tvReset.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        oilTotal.addTextChangedListener(new TextLimit(oilTotal));

        noOilTotal.addTextChangedListener(new TextLimit(noOilTotal));
    }

    @Override
    protected void initData() {
        // Parses each stored item with fastjson and keeps the id of the first NO_OIL entry,
        // stopping there. A parse error leaves nonOilId unchanged.
        String goodsList = (String) SharedUtil.getSP(this, Constants.goodsList, "");
        try {
            JSONArray array = new JSONArray(goodsList);
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObject = array.getJSONObject(i);
                Goods goods = com.alibaba.fastjson.JSONObject.parseObject(itemObject.toString(), Goods.class);
                if (goods.goodsType == OilTypeEnum.NO_OIL.getIndex()) {
                    nonOilId = goods.goodsId;
                    return;
                }
            }
        } catch (JSONException e) {

        }
    }




    /**
     * Appends a 40 dp row for each goods entry whose type is not NO_OIL, tagged with its Goods. A
     * row starts unchecked unless the entry's isChecked is true, and a JSON error stops the loop
     * but keeps the rows already added.
     */
    private void fillContainer() {
        try {
            JSONArray array = new JSONArray(goodsList);
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObject = array.getJSONObject(i);
                Goods goods = com.alibaba.fastjson.JSONObject.parseObject(itemObject.toString(), Goods.class);
                if (goods.goodsType != OilTypeEnum.NO_OIL.getIndex()) {
                    final CheckedTextView textView = new CheckedTextView(this);
                    textView.setText(goods.goodsName);
                    textView.setTextColor(getResources().getColor(R.color.text_dark));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_middle));
                    int height = Util.Dp2Px(this, 40);
                    textView.setHeight(height);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, height);
                    textView.setLayoutParams(params);
                    textView.setTag(goods);
                    textView.setCheckMarkDrawable(R.drawable.cheakbox_off);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles both the view's check and the tagged Goods.isChecked, which
                            // buildList reads later. The tag holds the same object, so the flag
                            // lasts until the rows are rebuilt.
                            if (textView.isChecked()) {
                                textView.setChecked(false);
                                textView.setCheckMarkDrawable(R.drawable.cheakbox_off);
                                Goods rowGoods = (Goods) textView.getTag();
                                rowGoods.isChecked = false;
                                textView.setTag(rowGoods);
                            } else {
                                textView.setChecked(true);
                                textView.setCheckMarkDrawable(R.drawable.cheakbox_on);
                                Goods rowGoods = (Goods) textView.getTag();
                                rowGoods.isChecked = true;
                                textView.setTag(rowGoods);
                            }
                        }
                    });
                    if (goods.isChecked) {
                        textView.setChecked(true);
                        textView.setCheckMarkDrawable(R.drawable.cheakbox_on);
                    }

                    oilTypeContainer.addView(textView);
                }
            }
        } catch (JSONException e) {
        }
    }
}
