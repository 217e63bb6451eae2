/*
 * Edits or creates a shipping address and returns the outcome to the calling screen. init fills
 * the form from the "addressModel" extra or leaves it blank, and the "isFirst" extra forces the
 * address to become the default. Saving validates the form, then posts either an add or an update
 * request; delete posts the address id. Both requests share one progress dialog, and cancelling
 * that dialog cancels the request. On status 1 the activity finishes with RESULT_OK and an
 * "isDelete" flag, while a back press returns RESULT_CANCELED.
 */
package com.obnelia.yuerdashi.igs;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestHandle;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.Address;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.AppProgressDialog;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressEditActivity extends BaseAppCompatActivity implements View.OnClickListener {
  /**
   * Request code for the region picker; its reply fills mTvRegion in onActivityResult.
   */
  private final int REQUEST_CODE_REGION = 1;
  private ImageButton mImgBtnBack;
  private TextView mTvTitle, mTvRegion, mTvDelete;
  private EditText mEtName, mEtPhone, mEtAddress;
  private LinearLayout mLlChoice;
  private ImageView mIvChoice;
  private Button mBtnAddAddress;
  /**
   * Created on first use and then shared by save and delete.
   */
  private AppProgressDialog mDialog;
  /**
   * The address being edited. Null means a new address, which chooses the add request and sends no
   * id.
   */
  private Address mAddress;
  //是否是默认
  private boolean isChecked;

  @Override protected void loadViewLayout() {
    setContentView(R.layout.activity_address_edit);
  }

  @Override protected void findViewById() {
    mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
    mTvTitle = (TextView) findViewById(R.id.tv_title);
    mTvDelete = (TextView) findViewById(R.id.tv_right);
    mEtName = (EditText) findViewById(R.id.et_name);
    mEtPhone = (EditText) findViewById(R.id.et_phone);
    mTvRegion = (TextView) findViewById(R.id.tv_region);
    mEtAddress = (EditText) findViewById(R.id.et_address);
    mLlChoice = (LinearLayout) findViewById(R.id.ll_choice);
    mIvChoice = (ImageView) findViewById(R.id.iv_choice);
    mBtnAddAddress = (Button) findViewById(R.id.btn_add_address);
  }

  @Override protected void setListener() {
    mImgBtnBack.setOnClickListener(this);
    mTvDelete.setOnClickListener(this);
    mTvRegion.setOnClickListener(this);
    mLlChoice.setOnClickListener(this);
    mBtnAddAddress.setOnClickListener(this);
  }

  @Override protected void init() {
    setGrayStatusBar();
    mTvTitle.setText(getString(R.string.edit_shipping_address));
    mTvDelete.setText(getString(R.string.delete));
    mAddress = (Address) getIntent().getSerializableExtra("addressModel");
    // With isFirst there is no default address yet, so the delete action and the default toggle
    // are hidden and the address is saved as default.
    if (getIntent().getBooleanExtra("isFirst", false)) {//没有默认地址
      mTvDelete.setVisibility(View.INVISIBLE);
      mLlChoice.setVisibility(View.GONE);
      isChecked = true;
    } else {
      if (null != mAddress) {
        mTvDelete.setVisibility(View.VISIBLE);
        mEtName.setText(mAddress.getName());
        mEtPhone.setText(mAddress.getPhone());
        mTvRegion.setText(mAddress.getArea());
        mEtAddress.setText(mAddress.getAddress());
        // An address that is already the default hides the toggle, so it cannot be unset here. Any
        // other address shows the toggle with isChecked starting as false.
        mLlChoice.setVisibility(mAddress.isdefault() ? View.GONE : View.VISIBLE);
        isChecked = mAddress.isdefault();
      } else {
        mTvDelete.setVisibility(View.INVISIBLE);
        isChecked = false;
      }
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_region://选择地区
        IntentUtils.startActivityForResult(AddressEditActivity.this, RegionListActivity.class, null, REQUEST_CODE_REGION);
        break;
      case R.id.ll_choice://是否是默认地址
        // The toggle flips isChecked and swaps the icon; save sends isChecked as "isdefault".
        if (isChecked) {
          isChecked = false;
          mIvChoice.setImageResource(R.mipmap.ic_unselect);
        } else {
          isChecked = true;
          mIvChoice.setImageResource(R.mipmap.ic_selected);
        }
        break;
      case R.id.btn_add_address:
        // validateForm shows its own toast for the first field that fails, so nothing more happens
        // here in that case.
        if (validateForm()) {
          save();
        }
        break;
      case R.id.imgbtn_back:
        onBackPressed();
        break;
      case R.id.tv_right:
        // Deletes using mAddress's id. The delete action is visible only when an address was
        // passed in and isFirst is false.
        delete();
        break;
      default:
        break;
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a RESULT_OK reply is used; the picker's "region" string replaces the region text.
    if (RESULT_OK == resultCode) {
      switch (requestCode) {
        case REQUEST_CODE_REGION:
          mTvRegion.setText(data.getStringExtra("region"));
          break;
      }
    }
  }

  @Override public void onBackPressed() {
    // Marks the result as cancelled, so the caller does not treat a back press as a change.
    setResult(RESULT_CANCELED);
    super.onBackPressed();
  }

  /**
   * 验证表单
   */
  private boolean validateForm() {
    boolean success = false;
    if (TextUtils.isEmpty(mEtName.getText().toString().trim())) {
      ToastUtils.show(AddressEditActivity.this, "请输入名字", Toast.LENGTH_SHORT);
      return success;
    }
    // Allows an optional 0, 86 or 17951 prefix, then one of the listed mobile prefixes and 8 more
    // digits. For example, "13812345678" and "8613812345678" pass, while "12812345678" fails. The
    // pattern runs on the untrimmed text, so surrounding spaces make it fail.
    String pattern = "^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$";
    Pattern p = Pattern.compile(pattern);
    Matcher m = p.matcher(mEtPhone.getText().toString());
    if (TextUtils.isEmpty(mEtPhone.getText().toString().trim()) || !m.find()) {
      ToastUtils.show(AddressEditActivity.this, "请输入正确的电话号码", Toast.LENGTH_SHORT);
      return success;
    }
    if (TextUtils.isEmpty(mTvRegion.getText().toString().trim())) {
      ToastUtils.show(AddressEditActivity.this, "请选择地区", Toast.LENGTH_SHORT);
      return success;
    }
    if (TextUtils.isEmpty(mEtAddress.getText().toString().trim())) {
      ToastUtils.show(AddressEditActivity.this, "请输入地址", Toast.LENGTH_SHORT);
      return success;
    }
    success = true;
    return success;
  }

  /**
   * 提示框
   */
  private void showDialog(DialogInterface.OnCancelListener listener) {
    if (mDialog == null) {
      mDialog = new AppProgressDialog(this);
      mDialog.setMessage("正在提交中...");
      mDialog.setCancelable(true);
    }
    // The cancel listener is replaced on every call, so cancelling the dialog stops only the
    // request that is currently running.
    mDialog.setOnCancelListener(listener);
    mDialog.show();
  }

  /**
   * 隐藏提示框
   */
  private void hideDialog() {
    // Does nothing when the dialog was never created or is not showing.
    if (mDialog != null) {
      if (mDialog.isShowing())
        mDialog.dismiss();
    }
  }

  /**
   * 添加或修改地址
   */
  private void save() {
    //判断登录状态
    if (!AccountUtils.isLogin(this)) {
      // With no login, the login screen opens and nothing is posted.
      IntentUtils.startActivity(this, LoginActivity.class, null);
    } else {
      RequestParams requestParams = new RequestParams();
      requestParams.put("name", mEtName.getText().toString().trim());
      requestParams.put("phone", mEtPhone.getText().toString().trim());
      requestParams.put("area", mTvRegion.getText().toString().trim());
      requestParams.put("address", mEtAddress.getText().toString().trim());
      // "isdefault" goes as a boolean; for a first address it is always true.
      requestParams.put("isdefault", isChecked);
      String url;
      if (mAddress == null) {//添加地址
        url = UserInterface.ADD_SHIPPING_ADDRESS;
      } else {//修改地址
        // An update carries the existing id. An add carries no id, and the id of the new address
        // is read from the response.
        requestParams.put("id", mAddress.getId());
        url = UserInterface.UPDATE_SHIPPING_ADDRESS;
      }
      // The request starts before the dialog is shown; its handle is kept for the cancel listener.
      final RequestHandle requestHandle = AsyncDownloadUtils.getJsonByPost(url, requestParams, null, new StringHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, String responseString) {
          hideDialog();
          BaseStatu baseStatu = BaseStatu.parseJson(responseString);
          if (1 == baseStatu.getStatus()) {
            Intent intent = new Intent();
            intent.putExtra("isDelete", false);
            // For a new address the id comes from the "id" field of the response data, and optInt
            // gives 0 when it is absent. The caller also gets the region and the detail address
            // joined with no separator.
            intent.putExtra("shippingAddressId", mAddress == null ? baseStatu.getData().optInt("id") : mAddress.getId());
            intent.putExtra("shippingAddress", mTvRegion.getText().toString().trim() + mEtAddress.getText().toString().trim());
            setResult(RESULT_OK, intent);
            finish();
          } else {
            // Any other status toasts the server message and leaves the screen open for another
            // try.
            ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
          }
        }

        @Override
        public void onFailure(Throwable error, String content) {
          hideDialog();
          ToastUtils.show(ThreeUOLApplication.context, "保存失败,稍候重试！", Toast.LENGTH_SHORT);
        }
      });
      showDialog(new DialogInterface.OnCancelListener() {
        @Override public void onCancel(DialogInterface dialog) {
          requestHandle.cancel(true);
        }
      });
    }
  }

  /**
   * 删除地址
   */
  private void delete() {
    RequestParams requestParams = new RequestParams();
    requestParams.put("id", mAddress.getId());
    final RequestHandle requestHandle = AsyncDownloadUtils.getJsonByPost(UserInterface.DELETE_SHIPPING_ADDRESS, requestParams, null, new StringHttpResponseHandler() {

      @Override
      public void onSuccess(int statusCode, String responseString) {
        hideDialog();
        BaseStatu baseStatu = BaseStatu.parseJson(responseString);
        // Status 1 finishes with "isDelete" true and no id, which tells the caller the address is
        // gone.
        if (1 == baseStatu.getStatus()) {
          Intent intent = new Intent();
          intent.putExtra("isDelete", true);
          setResult(RESULT_OK, intent);
          finish();
        } else {
          ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
        }
      }

      @Override
      public void onFailure(Throwable error, String content) {
        hideDialog();
        ToastUtils.show(ThreeUOLApplication.context, "删除失败,稍候重试！", Toast.LENGTH_SHORT);
      }
    });
    // Uses the same shared dialog as save; cancelling it cancels the delete request.
    showDialog(new DialogInterface.OnCancelListener() {
      @Override public void onCancel(DialogInterface dialog) {
        requestHandle.cancel(true);
      }
    });
  }

}
