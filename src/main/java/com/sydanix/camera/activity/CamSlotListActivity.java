package com.sydanix.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.icatch.mobilecam.R;
import com.sydanix.camera.Presenter.LaunchPresenter;
import com.sydanix.camera.ui.Interface.LaunchView;
import com.sydanix.camera.ui.adapter.CameraSlotAdapter;

/**
 * Lists the cameras linked before.
 */
public class CamSlotListActivity extends AppCompatActivity implements LaunchView {
    private ListView mListView;

    public static void start(Context context) {
        Intent intent = new Intent(context, CamSlotListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_slot_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mListView = findViewById(R.id.list_cam_slot);
        mListView.setEmptyView(findViewById(R.id.txt_no_slot));
        new LaunchPresenter(this).initCamSlotList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setListViewAdapter(CameraSlotAdapter camSlotListAdapter) {
        mListView.setAdapter(camSlotListAdapter);
    }

    @Override
    public void startPopupWindow() {}

    @Override
    public void refreshLinkStatus(String msg) {}

    @Override
    public void fragmentPopStackOfAll() {}

    @Override
    public void setBackBtnVisibility(boolean flag) {}

    @Override
    public void setLaunchSettingFrameVisibility(int visibility) {}

    @Override
    public void setLaunchLayoutVisibility(int visibility) {}
}
