/*
 * Full-screen dialog that lists report reasons supplied by the caller and, when one is tapped,
 * sends a report for the given blog to the server. The constructor only stores the context, the
 * cancel listener, the reasons and the blog id; onCreate builds the list with ReportAdapter and
 * wires up the taps. report sends the chosen reason with the logged-in user's token and id, and
 * shows a toast for the outcome.
 */
package com.quanomex.Quanomex.studyhall;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.ReqSubReport;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;

import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDialog extends Dialog {

    /**
     * Used for the adapter and for the toasts, which can appear after the dialog has been
     * dismissed.
     */
    private Context context;
    private TextView btn_reportcancel;
    private ListView listview;
    /**
     * Supplied by the caller for the cancel button; the dialog adds no dismiss of its own, so
     * closing on cancel is up to this listener.
     */
    private View.OnClickListener onClickListener;
    private List<ReportModel> reportList;
    private String dnReportType;//举报类型
    private String dnBlogId;//举报的文章id

    public ReportDialog(Context context, View.OnClickListener onClickListener, List<ReportModel> reportList, String dnBlogId) {
        super(context, R.style.privatedialog);
        this.context = context;
        this.onClickListener = onClickListener;
        this.reportList=reportList;
        this.dnBlogId=dnBlogId;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportdialog);
        // Stretches the window to full screen; the soft keyboard starts hidden and resizes the
        // window when it shows.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        listview = (ListView) findViewById(R.id.listview);
        listview= (ListView) findViewById(R.id.listview);
        ReportAdapter ra=new ReportAdapter(context,reportList);
        listview.setAdapter(ra);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item's name becomes the report type sent to the server. The dialog is
                // dismissed straight after the request starts, without waiting for the reply.
                dnReportType=reportList.get(position).getName();
                report();
                dismiss();
            }
        });
        btn_reportcancel= (TextView) findViewById(R.id.btn_reportcancel);
        btn_reportcancel.setOnClickListener(onClickListener);
    }

    private void report(){
        ReqSubReport reqSubReport=new ReqSubReport();
        // Identity comes from the static AppConfig.userBean, so that object must be set before a
        // report is sent.
        reqSubReport.dnToken= AppConfig.userBean.dnToken;
        reqSubReport.dnUserId= AppConfig.userBean.dnUserId;
        reqSubReport.dnBlogId=dnBlogId;
        reqSubReport.dnReportType=dnReportType;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "subreport", new TransToJson(reqSubReport), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                // If the body doesn't parse as a JSON object, the JSONException is caught before
                // the status check and no toast appears.
                try {
                    // 校验返回内容是否为合法JSON
                    new JSONObject(s);
                    if (trans.isOk()){//请求成功
                        Toast.makeText(context , "举报成功" , Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context , "举报失败" , Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                // Runs the base error handling first, then tells the user the server couldn't be
                // reached.
                super.onErrorL(requestCode, response);
                Toast.makeText(context , "连接服务器失败" , Toast.LENGTH_SHORT).show();
            }
        });
    }
}
