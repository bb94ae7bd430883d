/*
 * Shows and edits the signed-in user's profile on one screen. onCreate fetches the profile on a
 * worker thread, and the handler's message 1 parses it into res so that setInfo can fill eleven
 * text rows. A row click either opens UpdateInfoActivity with the row number as "temp", or opens a
 * pick-list dialog whose choice is posted by pudateInfo. The avatar path runs getPhoto, then
 * onActivityResult, then CropImageActivity, and finally a Base64 upload. The shared field flag
 * records the last row clicked (0 for the avatar), and handler message 2 uses it to decide which
 * view to refresh, so flag, updateStr and selectStr must be set before each update request starts.
 */
package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.adapter.InfoSelectAdapter;
import com.dalsanex.tongren.baen.InfoType;
import com.dalsanex.tongren.baen.UserInfo;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;
import com.dalsanex.tongren.cpf.httputils.Utils;
import com.dalsanex.tongren.utils.SpUtils;
import com.dalsanex.tongren.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonActivity extends Activity implements View.OnClickListener{
    /**
     * Extra key under which startClipPictureActivity passes the chosen image path to
     * CropImageActivity.
     */
    public static final String EXTRA_KEY_IMAGE_PATH = "extra_key_image_path";

    /**
     * Request codes 2 to 4 are matched in onActivityResult to tell a camera shot, a crop result
     * and a gallery pick apart.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 2;

    private static final int REQUEST_CODE_CLIP_IMG = 3;

    private static final int REQUEST_CODE_PCIK_PHOTO = 4;

    /**
     * Path of the cropped avatar file, download/<getUserId_2()>/crop.png on external storage. It
     * is built once when the activity object is created, so the user id must already be available
     * then. After a crop it is read, encoded and uploaded, and handler message 2 redisplays it.
     */
    private String url = Environment.getExternalStorageDirectory().getPath()+File.separator+"download"+File.separator+ ContextUtil.getUserId_2()+File.separator+"crop.png";

    private ImageView close;
    private TextView title;
    private CircleImageView cimg;
    private TextView accont;
    /**
     * Set by onClick: 0 for the avatar and 1 to 11 for a row, equal to that row's array index plus
     * one. For example, the sex row sets 4, and changeUi then writes to text[3].
     */
    private int flag;
    /**
     * Written by the detail-request thread and read by handler message 1, which that thread sends
     * only after assigning it.
     */
    private String resString;
    private String headStr;
    /**
     * Label of the last item picked in typeDialog, shown by changeUi once the update succeeds.
     */
    private String selectStr;
    /**
     * JSON key that typeDialog uses for the picked value, such as "sex" or "eb", chosen by the row
     * click.
     */
    private String updateStr;
    private Dialog dialog;
    private List<InfoType> sexList;
    private List<InfoType> xlList;
    private List<InfoType> zjList;
    private List<InfoType> yyList;

    /**
     * Assigned the current instance in onCreate, so the static field holds the most recently
     * created screen.
     */
    public static PersonActivity activity;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * layoutId and textId are parallel: index i in both belongs to the same row, and flag equals i
     * + 1. For example, nations is index 8 and flag 9. Reordering one array without the other
     * breaks onClick, changeUi and setInfo together.
     */
    private RelativeLayout[] layout = new RelativeLayout[11];
    private int[] layoutId = new int[] { R.id.nickName,R.id.userName,R.id.accountNo, R.id.sex, R.id.email,R.id.realName,
            R.id.papersType, R.id.papersNumber, R.id.nations, R.id.marriage, R.id.address };
    private TextView[] text = new TextView[11];
    private int[] textId = new int[] { R.id.nickName_text, R.id.userName_text, R.id.acctont, R.id.sex_text,
            R.id.email_text, R.id.realName_text, R.id.papersType_text,R.id.papersNumber_text, R.id.nations_text,
            R.id.marriage_text, R.id.address_text };

    private String token;

    /**
     * 头像布局控件
     */
    private RelativeLayout headLayout;

    /**
     * Profile parsed from the detail response. It stays null until handler message 1 succeeds, and
     * the papersNumber row refuses to open while it is null.
     */
    UserInfo res;

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread. Workers post 1 when the profile has arrived, 2 when an update succeeded and 3 when
     * it failed.
     */
    Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what) {


                case 2:
                    // flag 0 means the avatar was the last thing changed. The view shows crop.png
                    // decoded from disk, or hands the path to ImageLoader when decoding gives
                    // null.
                    if (flag == 0) {
                        if (Utils.getbitMap(url) != null) {
                            cimg.setImageBitmap(Utils.getbitMap(url));
                        } else {
                            imageLoader.displayImage(url, cimg);
                        }

                    } else {
                        // Any other flag means a dialog row was just saved, so its text view gets
                        // the picked label.
                        changeUi(selectStr);
                        // After an id-type update the cached res gets idtype 2, whatever item was
                        // picked, which makes the idtype > 0 check in onClick pass for the
                        // papersNumber row.
                        if(flag==7 && res != null){
                            res.setIdtype(2);
                        }
                    }

                    break;
                case 3:
                    // 信息修改失败
                    Toast.makeText(getApplicationContext(), "更新失败", 10).show();
                    break;
                case 1:
                    // The literal "01" and a null response both count as failure. Anything else is
                    // parsed as JSON, and a parse error is only printed, with no toast.
                    if (resString != null) {
                        if (resString.equals("01")) {
                            Toast.makeText(getApplicationContext(), "获取失败", 10).show();
                        } else {
                            try {
                                JSONObject object = new JSONObject(resString);
                                String ResponseCode = object.getString("ResponseCode");
                                // Only ResponseCode "00" leads to parsing the "user" value into
                                // UserInfo with Gson and filling the rows.
                                if (ResponseCode != null && ResponseCode.equals("00")) {
                                    Gson gson = new Gson();// 新建Gson对象
                                    res = gson.fromJson(object.getString("user"), UserInfo.class);
                                    System.out.println("res-------"+res);
                                    setInfo();

                                } else {
                                    Toast.makeText(getApplicationContext(), "用户信息获取失败", 10).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "获取失败", 10).show();
                    }
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);

        close = (ImageView) findViewById(R.id.close);
        title = (TextView) findViewById(R.id.title_text);
        cimg = (CircleImageView) findViewById(R.id.mine_avatar);
        accont = (TextView) findViewById(R.id.acctont);
        activity = this;
        title.setText("账号详情");
        // accont is the same view as text[2] (R.id.acctont), so this local name shows at once and
        // setInfo later replaces it with the server's username.
        accont.setText(Utils.USERNAME);
        headLayout = (RelativeLayout) findViewById(R.id.headImg);

        // 获取用户信息UI
        for (int i = 0; i < layout.length; i++) {
            layout[i] = (RelativeLayout) findViewById(layoutId[i]);
            text[i] = (TextView) findViewById(textId[i]);
            layout[i].setOnClickListener(this);
        }
        headLayout.setOnClickListener(this);
        // The string concatenation keeps token a String; with the "" default it holds either the
        // stored token or an empty string.
        token = "" + SpUtils.getInstance().getString(this, "token", "");
        sexList = new ArrayList<InfoType>();
        xlList = new ArrayList<InfoType>();
        zjList = new ArrayList<InfoType>();
        yyList = new ArrayList<InfoType>();

        // These type ids are what typeDialog sends for most rows, and setInfo maps the same ids
        // back to labels. For example, the fifth xlList item sends "eb":"5", and setInfo turns 5
        // back into the fifth label.
        sexList.add(new InfoType(1, "男"));
        sexList.add(new InfoType(2, "女"));

        xlList.add(new InfoType(1, "小学"));
        xlList.add(new InfoType(2, "初中"));
        xlList.add(new InfoType(3, "高中"));
        xlList.add(new InfoType(4, "大专"));
        xlList.add(new InfoType(5, "本科"));
        xlList.add(new InfoType(6, "硕士"));
        xlList.add(new InfoType(7, "博士"));

        zjList.add(new InfoType(1, "身份证"));
        zjList.add(new InfoType(2, "户口簿"));
        zjList.add(new InfoType(3, "护照"));
        zjList.add(new InfoType(4, "军官证"));
        zjList.add(new InfoType(5, "士兵证"));
        zjList.add(new InfoType(6, "港澳居民来往内地通行证"));
        zjList.add(new InfoType(7, "台湾同胞来往内地通行证"));
        zjList.add(new InfoType(8, "临时身份证"));
        zjList.add(new InfoType(9, "外国人居留证"));
        zjList.add(new InfoType(10, "警官证"));

        yyList.add(new InfoType(1, "未婚"));
        yyList.add(new InfoType(2, "已婚"));
        yyList.add(new InfoType(3, "离婚"));
        yyList.add(new InfoType(4, "丧偶"));

        close.setOnClickListener(this);

        // mkdirs also creates the download folder when it does not exist yet.
        String urlPath = Environment.getExternalStorageDirectory().getPath()+File.separator+"download"+File.separator+Utils.USERNAME+File.separator;
        // Creates the whole directory chain for this user under download; mkdirs returns false
        // without throwing if creation fails.
        File file=new File(urlPath);
        if (!file.exists()) {
            System.out.println("AAAAAAAAAAA");
            file.mkdirs();
        }else {
            System.out.println("BBBBBBBBBBBBBBBBBBB");
        }

        // The network call runs off the main thread. Its result travels back through the resString
        // field and message 1.
        new Thread(new Runnable() {

            @Override
            public void run()
            {
                HttpsPostHandler mPostHandler;
                mPostHandler = new HttpsPostHandler(getApplicationContext());
                resString = mPostHandler.HttpsPost(
                        "{\"username\":\"" + ContextUtil.getUserId_2() + "\", \"ip\":\"" + Utils.ip + "\",\"token\": \"" + token + "\",\"imei\": \"" + Utils.getImei(PersonActivity.this) + "\"}", "https://pay.example:65067/appserver/user/detail");
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * 获取民族
     *
     * @return
     */
    private String getMz() {
        // Reads the whole mz.txt asset as GB2312 text into a buffer sized by available(). Any
        // IOException yields an empty string.
        String content = "";
        try {
            InputStream is = getAssets().open("mz.txt");
            // 获取文件的字节数
            int lenght = is.available();
            // 创建byte数组
            byte[] buffer = new byte[lenght];
            // 将文件中的数据读到byte数组中
            is.read(buffer);
            is.close();
            content = new String(buffer, "GB2312");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 民族转换
     *
     * @return
     */
    private List<InfoType> listMz() {
        // Expects {"rows":[{"id":"..","name":".."}]}, with each id parsed from string to int. A
        // JSONException midway returns the items read before it, and empty content returns an
        // empty list. It is re-read on every nations click.
        List<InfoType> typeList = new ArrayList<InfoType>();
        String content = getMz();
        if (Utils.noNull(content)) {
            try {
                JSONObject ob = new JSONObject(content);
                JSONArray array = ob.getJSONArray("rows");
                for (int i = 0; i < array.length(); i++) {
                    InfoType info = new InfoType();
                    info.setName(array.getJSONObject(i).getString("name"));
                    info.setTypeId(Integer.parseInt(array.getJSONObject(i).getString("id")));
                    typeList.add(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return typeList;
    }

    /**
     * 设置用户信息
     */
    private void setInfo() {
        // Only fields with content overwrite a row, so empty fields keep whatever the layout
        // already shows. The avatar URL is saved under "userlog", or an empty string when there is
        // none.
        if (res != null) {

            if (Utils.noNull(res.getHeaderimg())) {
                imageLoader.displayImage(res.getHeaderimg(), cimg);
            }
            if (TextUtils.isEmpty(res.getHeaderimg())){
                Log.i("头像没有找到","-------");
                SpUtils.getInstance().save(PersonActivity.this,"userlog","");
            }else {
                SpUtils.getInstance().save(PersonActivity.this,"userlog",res.getHeaderimg());
            }

            if (Utils.noNull(res.getNick())) {
                text[0].setText(res.getNick());
            }
            if (Utils.noNull(res.getRealname())) {
                text[1].setText(res.getRealname());
            }
            if (Utils.noNull(res.getUsername())) {
                text[2].setText(res.getUsername());
            }
            if (Utils.noNull(res.getSex())) {
                text[3].setText(res.getSex());
            }
            if (Utils.noNull(res.getEmail())) {
                text[4].setText(res.getEmail());
            }
            // Row index 5 (the realName layout) shows the eb code, which matches onClick opening
            // xlList with key "eb" for that row. Codes outside 1 to 7 leave the view unchanged.
            if (res.getEb()>0&&res.getEb()<8)
            {
                if (res.getEb()==1) {
                    text[5].setText("小学");
                } else if (res.getEb() ==2) {
                    text[5].setText("初中");
                } else if (res.getEb() ==3) {
                    text[5].setText("高中");
                } else if (res.getEb() ==4) {
                    text[5].setText("大专");
                } else if (res.getEb() ==5) {
                    text[5].setText("本科");
                } else if (res.getEb() ==6) {
                    text[5].setText("硕士");
                } else if (res.getEb() ==7) {
                    text[5].setText("博士");
                }
            }

                // Id-type codes that fail the outer range check leave text[6] as it was.
                if (res.getIdtype()>0&&res.getIdtype()<8) {
                    if (res.getIdtype()==1) {
                        text[6].setText("身份证");
                    } else if (res.getIdtype() ==2) {
                        text[6].setText("户口簿");
                    } else if (res.getIdtype() ==3) {
                        text[6].setText("护照");
                    } else if (res.getIdtype() ==4) {
                        text[6].setText("军官证");
                    } else if (res.getIdtype() ==5) {
                        text[6].setText("士兵证");
                    } else if (res.getIdtype() ==6) {
                        text[6].setText("港澳居民来往内地通行证");
                    } else if (res.getIdtype() ==7) {
                        text[6].setText("台湾同胞来往内地通行证");
                    } else if (res.getIdtype() ==8) {
                        text[6].setText("临时身份证");
                    } else if (res.getIdtype() ==9) {
                        text[6].setText("外国人居留证");
                    } else if (res.getIdtype() ==10) {
                        text[6].setText("警官证");
                    } else if (res.getIdtype() ==11) {
                        text[6].setText("其他");
                    }
                }
                // Marriage codes 1 to 4 reuse the yyList labels; any other value leaves text[9]
                // unchanged.
                if (res.getMarriage()>0&&res.getMarriage()<5) {
                    if (res.getMarriage()==1) {
                        text[9].setText("未婚");
                    } else if (res.getMarriage() ==2) {
                        text[9].setText("已婚");
                    } else if (res.getMarriage() ==3) {
                        text[9].setText("离婚");
                    } else if (res.getMarriage() ==4) {
                        text[9].setText("丧偶");
                    }
                }
                if (Utils.noNull(res.getIdno())) {
                    text[7].setText(res.getIdno());
                }
                if (Utils.noNull(res.getCity())) {
                    text[10].setText(res.getCity());
                }
                // Nation is shown as stored text, because its update sends the picked name rather
                // than an id.
                if (Utils.noNull(res.getNation())) {
                    text[8].setText(res.getNation());
                }
        }
    }

    /**
     * 实时修改控件显示文字
     *
     * @param str
     */
    public void changeUi(String str) {
        // flag must be 1 to 11 here, since index flag - 1 would be -1 for the avatar; the handler
        // routes flag 0 elsewhere.
        text[flag - 1].setText(str);
    }

    @Override
    public void onClick(View arg0) {
        // Built on every click. Only the nickName, userName, email and papersNumber branches start
        // it, passing flag as the string extra "temp". The accountNo row reaches default and
        // leaves flag unchanged, and the address row only sets flag.
        Intent ni = new Intent(PersonActivity.this, UpdateInfoActivity.class);
        switch (arg0.getId()) {
            case R.id.userName:
                flag = 2;
                ni.putExtra("temp", "" + flag);
                startActivity(ni);
                break;
            case R.id.close:
                finish();

                break;
            case R.id.headImg:
                // flag 0 makes a later message 2 refresh the avatar. The popup is started without
                // a request code, so no result comes back here.
                flag = 0;
                Intent ni1 = new Intent(PersonActivity.this, SelectPicPopupWindow.class);
                startActivity(ni1);
                break;
            case R.id.nickName:
                flag = 1;
                ni.putExtra("temp", "" + flag);
                startActivity(ni);
                break;
            case R.id.sex:
                flag = 4;
                updateStr = "sex";
                typeDialog("选择性别", sexList);
                break;
            case R.id.email:
                flag = 5;
                ni.putExtra("temp", "" + flag);
                startActivity(ni);
                break;
            case R.id.realName:
                flag = 6;

                updateStr = "eb";
                typeDialog("选择学历", xlList);
                break;
            case R.id.papersType:
                flag = 7;
                updateStr = "idtype";
                typeDialog("选择证件类型", zjList);
                break;
            case R.id.papersNumber:
                // The id number row opens only after the profile has loaded and has an id type
                // above 0.
                if (res != null && res.getIdtype() > 0) {
                    flag = 8;
                    ni.putExtra("temp", "" + flag);
                    startActivity(ni);
                } else {
                    Toast.makeText(getApplicationContext(), "请先选择证件类型", 10).show();
                }
                break;
            case R.id.nations:
                flag = 9;
                updateStr = "nation";
                // Nations come from the asset file, not from a fixed list, so the dialog shows
                // whatever rows mz.txt contains.
                typeDialog("选择民族", listMz());
                break;
            case R.id.marriage:
                flag = 10;
                updateStr = "marriage";
                typeDialog("选择婚姻状态", yyList);
                break;
            case R.id.address:
                flag = 11;

                break;
            default:
                break;
        }

    }
    // 获取图片 type:1拍照获取 type:2相册获取
    public void getPhoto(int type) {
        // Type 1 inserts an empty MediaStore image row to get a Uri that the camera will fill.
        // Type 2 opens the image picker, and any other value does nothing.
        if (type == 1) {
            ContentValues values = new ContentValues();
            mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            startTakePhotoActivity(this, REQUEST_CODE_TAKE_PHOTO, mPhotoUri);
        } else if (type == 2) {
            Intent getImage = new Intent(Intent.ACTION_PICK, null);
            getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(getImage, REQUEST_CODE_PCIK_PHOTO);
        }
    }

    /**
     * 修改用户信息请求
     */
    private void pudateInfo(final String json) {
        // Posts the given JSON on a worker thread. The local resString hides the field, so the
        // stored detail response is left alone. "01" or an unsuccessful reply sends 3; success
        // sends 2.
        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpsPostHandler mPostHandler = new HttpsPostHandler(getApplicationContext());
                String resString = mPostHandler.HttpsPost(json, "https://pay.example:65067/appserver/user/update");
                System.out.println("resString----" + resString);
                if (resString.equals("01")) {
                    // 信息修改失败
                    handler.sendEmptyMessage(3);
                } else if (isUpdateOk(resString)) {
                    // 显示修改后信息
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    /**
     * Accepts either a bare "00" or a JSON object whose ResponseCode is "00". For example,
     * {"ResponseCode":"00"} gives true, while "abc" fails to parse and gives false.
     */
    static boolean isUpdateOk(String resString) {
        if (resString.equals("00")) {
            return true;
        }
        try {
            return "00".equals(new JSONObject(resString).optString("ResponseCode"));
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 选择类型框
     *
     * @param tilte
     * @param list
     */
    private void typeDialog(String tilte, final List<InfoType> list) {

        // A new dialog is created on each call and kept in the field so the item click can dismiss
        // it. FEATURE_NO_TITLE is requested before any content is set, which Android requires.
        View view = LayoutInflater.from(this).inflate(R.layout.select_type, null);
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        dialog.setContentView(view);
        TextView title = (TextView) view.findViewById(R.id.dialogTitle);
        ListView listview = (ListView) view.findViewById(R.id.typeList);
        title.setText(tilte);
        listview.setAdapter(new InfoSelectAdapter(getApplicationContext(), list));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject ob = new JSONObject();
                try {
                    // selectStr is stored before the request so message 2 can display it.
                    selectStr = list.get(position).getName();
                    ob.put("username", Utils.USERNAME);
                    ob.put("token", token);
                    ob.put("imei", Utils.getImei(PersonActivity.this));
                    // Rows 4 (sex) and 9 (nation) send the item's name; every other dialog row
                    // sends its typeId as a string. For example, the third yyList item sends
                    // "marriage":"3".
                    if (flag == 4 || flag == 9) {
                        ob.put(updateStr, selectStr);

                    } else {
                        ob.put(updateStr, "" + list.get(position).getTypeId());

                    }
                    // The dialog closes only after the JSON is built, so a JSONException leaves it
                    // open.
                    pudateInfo(ob.toString());
                    dialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 头像相关
     */
    private Uri mPhotoUri = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A successful shot is resolved to a file path through the MediaStore row and then
            // cropped. A cancelled shot deletes that empty row and clears the Uri.
            case REQUEST_CODE_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    String imagePath = getPhotoPath(this, mPhotoUri, data);
                    if (!TextUtils.isEmpty(imagePath)) {
                        startClipPictureActivity(this, imagePath);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    getContentResolver().delete(mPhotoUri, null, null);
                    mPhotoUri = null;
                }
                break;
            case REQUEST_CODE_CLIP_IMG:
                if (resultCode == Activity.RESULT_OK) {
                    mPhotoUri = null;
                    // The upload happens only when a bitmap can be decoded at url. The file is
                    // then decoded again, JPEG-encoded to Base64 and sent as headerimg, with a
                    // current-milliseconds .jpg filename.
                    if (getbitMap(url) != null) {
                        System.out.println("url----" + url);

                        headStr = imgToBase64(url);

                        SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
                        try {

                            JSONObject ob = new JSONObject();
                            ob.put("username", Utils.USERNAME);
                            ob.put("headerimg", headStr);
                            ob.put("token", token);
                            ob.put("imei", Utils.getImei(PersonActivity.this));
                            ob.put("filename", System.currentTimeMillis() + ".jpg");
                            pudateInfo(ob.toString());

                        } catch (JSONException e) {

                            e.printStackTrace();

                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    mPhotoUri = null;
                }
                break;
            case REQUEST_CODE_PCIK_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // getPhotoPath prefers mPhotoUri when it is non-null and otherwise reads the
                    // path from the returned intent's data.
                    String imagePath = getPhotoPath(this, mPhotoUri, data);
                    if (!TextUtils.isEmpty(imagePath)) {
                        startClipPictureActivity(this, imagePath);
                    }
                }
                break;

            default:

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With a null path nothing starts; otherwise the crop result comes back as
     * REQUEST_CODE_CLIP_IMG.
     */
    public void startClipPictureActivity(Context context, String iamgePath) {
        Intent intent = new Intent(context, CropImageActivity.class);
        if (iamgePath != null) {
            intent.putExtra(EXTRA_KEY_IMAGE_PATH, iamgePath);
            startActivityForResult(intent, REQUEST_CODE_CLIP_IMG);
        }
    }

    /**
     * The camera writes to the file behind the MediaStore row created in getPhoto, passed as a
     * file Uri in EXTRA_OUTPUT.
     */
    private void startTakePhotoActivity(Context context, int requestCode, Uri photoUri) {
        String path = getPhotoPath(context, photoUri, null);
        File f = new File(path);
        Uri uri = Uri.fromFile(f);
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(getImageByCamera, requestCode);
        return;
    }

    /**
     * First tries the DATA column of the photoUri row. Otherwise it uses the intent's Uri path,
     * and when that path is not an existing file it queries the DATA column for it. It returns an
     * empty string when neither source gives a path.
     */
    private String getPhotoPath(Context context, Uri photoUri, Intent intent) {
        String imagePath = "";
        ContentResolver cr = context.getContentResolver();
        if (photoUri != null) {
            Cursor cursor = cr.query(photoUri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                imagePath = cursor.getString(index);
                cursor.close();
                cursor = null;
            }

        } else {
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                    imagePath = uri.getPath();
                    if (!new File(imagePath).exists()) {

                        String[] proj = {MediaStore.Images.Media.DATA};

                        Cursor actualimagecursor = cr.query(uri, proj, null, null, null);
                        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        actualimagecursor.moveToFirst();
                        if (actualimagecursor != null) {
                            imagePath = actualimagecursor.getString(actual_image_column_index);
                        }
                    }
                }
            }
        }
        return imagePath;
    }

    /**
     * Returns null when the file is missing; otherwise it returns whatever BitmapFactory decodes,
     * which may itself be null.
     */
    Bitmap getbitMap(String url) {
        Bitmap bitmap = null;
        File file = new File(url);
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(url);// 实例化Bitmap并对其赋值
        }
        return bitmap;
    }

    /**
     * 图片转为Base64格式字符串
     *
     * @param imgPath
     * @return
     */
    public static String imgToBase64(String imgPath) {
        // Encodes at JPEG quality 100 with Base64.DEFAULT, which wraps lines. A null or empty path
        // leaves bitmap null, so compress throws, and the catch returns null. The finally block
        // then closes the in-memory stream.
        Bitmap bitmap = null;
        if (imgPath != null && imgPath.length() > 0) {
            bitmap = readBitmap(imgPath);
        }
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.flush();
            out.close();

            byte[] imgBytes = out.toByteArray();
            return Base64.encodeToString(imgBytes, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any exception while decoding becomes a null result.
     */
    private static Bitmap readBitmap(String imgPath) {
        try {
            return BitmapFactory.decodeFile(imgPath);
        } catch (Exception e) {
            return null;
        }
    }
}
