/*
 * Shows a list screen whose back button closes it. The ListView is bound through CommonAdapter to
 * list with the exchange-record row layout, and convert leaves each row's views as inflated.
 */
package com.fenrivia.cable.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.adapter.CommonAdapter;
import com.fenrivia.cable.adapter.ViewHolder;
import com.fenrivia.cable.base.BaseActivity;

import java.util.ArrayList;

public class ExchangeRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The adapter reads this list, so a row appears only for each entry it holds.
     */
    private ArrayList<String> list = new ArrayList<>(10);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        findViewById(R.id.back).setOnClickListener(this);

        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new CommonAdapter<String>(mCurrentActivity, list, R.layout.item_exchange_record) {
            @Override
            protected void convert(ViewHolder holder, String item) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

        }
    }
}
