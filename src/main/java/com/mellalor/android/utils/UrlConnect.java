/*
 * Turns app links into screen launches. Each public method parses a URI, and for the custom yuwei
 * scheme, matched ignoring case, it reads the authority as the link type and the last path segment
 * as the target id, then calls the matching activity's static open helper. Links with any other
 * scheme open the whole URL in WebViewActivity. parseUrl handles the most types and reports
 * whether it dispatched the link, parseUri handles a smaller set from an already parsed Uri, and
 * parseUrl2NewTask uses the open2NewTask helpers. No state is kept between calls; options come
 * from query parameters and, for some types, from the kind of Context passed in.
 */
package com.mellalor.android.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mellalor.android.MainActivity;
import com.mellalor.android.chat.ChatActivity;
import com.mellalor.android.city.CitySceneryActivity;
import com.mellalor.android.city.MustDishListActivity;
import com.mellalor.android.city.NewCityActivity;
import com.mellalor.android.city.NewRestListActivity;
import com.mellalor.android.city.SingleRestListActivity;
import com.mellalor.android.list.ListCountryActivity;
import com.mellalor.android.list.ListFinishActivity;
import com.mellalor.android.list.ListSceneryActivity;
import com.mellalor.android.main.CityActivity;
import com.mellalor.android.main.CityListActivity;
import com.mellalor.android.main.DishDetailActivity;
import com.mellalor.android.main.MoreAcitivity;
import com.mellalor.android.main.MustDishActivity;
import com.mellalor.android.main.PersonShowActivity;
import com.mellalor.android.main.RestaurantActivity;
import com.mellalor.android.main.ThemeActivity;
import com.mellalor.android.main.ThemeDetailActivity;
import com.mellalor.android.main.TranslateActivity;
import com.mellalor.android.note.CommentListActivity;
import com.mellalor.android.note.NoteEditActivity;
import com.mellalor.android.note.NoteShowActivity;
import com.mellalor.android.note.model.NoteDetailModelItem;
import com.mellalor.android.personal.FanListActivity;
import com.mellalor.android.search.SearchActivity;
import com.mellalor.android.topic.TopicListActivity;
import com.mellalor.android.ui.WebViewActivity;

import java.util.List;

public class UrlConnect {


    public static boolean parseUrl(Context mContext, String url) {

        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Defaults are empty strings, so the equals calls on them further down never see null.
            String name = "";
            String fk = "";
            String id="";
            
            if (!TextUtils.isEmpty(uri.getQueryParameter("name")))
                name = uri.getQueryParameter("name");

            // Only for=fk selects the flagged ChatActivity open below; any other value, or no
            // value, uses the plain one.
            if (!TextUtils.isEmpty(uri.getQueryParameter("for"))) {
                fk = uri.getQueryParameter("for");
            }

            // A url with no scheme gives null here, so it falls through to the web view branch.
            if ("yuwei".equalsIgnoreCase(scheme)) {
                List<String> path = uri.getPathSegments();
                if (path.size() == 0)
                    return false;

                String from = "";
                if (!TextUtils.isEmpty(uri.getQueryParameter("from")))
                    from = uri.getQueryParameter("from");

                // Types are matched case-sensitively below, so Michelin and miqilin are separate
                // types.
                String type = uri.getAuthority(); // 类型
                String detailId = path.get(path.size() - 1);// id

                if (type.equals("city")) {
                    NewCityActivity.open(mContext, detailId, false);
                } else if (type.equals("rest")) {
                    RestaurantActivity.open(mContext, detailId, from, "");
                } else if (type.equals("restlist")) {
                    String labelid = "";
                    String dttype = "";

                    if (!TextUtils.isEmpty(uri.getQueryParameter("labelid")))
                        labelid = uri.getQueryParameter("labelid");

                    if (!TextUtils.isEmpty(uri.getQueryParameter("type")))
                        dttype = uri.getQueryParameter("type");

                    // Flags depend on the calling screen. From MainActivity the list is local and
                    // not at the bottom, from NewCityActivity it copies that screen's local flag
                    // and sets bottom, and from any other context both stay false.
                    boolean islocal = false;
                    boolean isbottom = false;
                    if (mContext instanceof MainActivity) {
                        islocal = true;
                        isbottom = false;
                    } else if (mContext instanceof NewCityActivity) {
                        islocal = ((NewCityActivity) mContext).getIsLocal();
                        isbottom = true;
                    }


                    // Only type=1 passes true as the fifth argument; any other value, including
                    // none, passes false.
                    if (dttype.equals("1")) {
                        NewRestListActivity.open(mContext, detailId, labelid, isbottom, true, islocal);
                    } else {
                        NewRestListActivity.open(mContext, detailId, labelid, isbottom, false, islocal);
                    }

                } else if (type.equals("mustdish")) {
                    MustDishActivity.open(mContext, detailId);
                } else if (type.equals("mustdishlist")) {
                    // The local flag is inherited only when the caller is a NewCityActivity;
                    // otherwise it is false.
                    if (mContext instanceof NewCityActivity) {
                        boolean islocal = ((NewCityActivity) mContext).getIsLocal();
                        MustDishListActivity.open(mContext, detailId, islocal);
                    } else {
                        MustDishListActivity.open(mContext, detailId, false);
                    }

                } else if (type.equals("restrefined")) {
                    // From a NewCityActivity the title is that screen's city name plus a fixed
                    // suffix; elsewhere the title is empty and local is false.
                    if (mContext instanceof NewCityActivity) {
                        boolean islocal = ((NewCityActivity) mContext).getIsLocal();
                        String cityName = ((NewCityActivity) mContext).getCityName();
                        SingleRestListActivity.open(mContext, "ct", cityName + "必去餐厅", detailId, islocal);
                    } else {
                        SingleRestListActivity.open(mContext, "ct", "", detailId, false);
                    }
                } else if (type.equals("dish")) {
                    DishDetailActivity.open(mContext, detailId);
                } else if (type.equals("note")) {
                    // The cast requires an Activity; any other Context throws ClassCastException.
                    NoteShowActivity.open((Activity) mContext, detailId);
                } else if (type.equals("user")) {
                    PersonShowActivity.open(mContext, detailId);
                } else if (type.equals("country")) {
                    CityListActivity.open(mContext, "city", detailId, from);
                } else if (type.equals("state")) {
                    CityListActivity.open(mContext, "StateV1", detailId);
                } else if (type.equals("chat")) {
                    // The name query parameter is passed as-is and may be empty.
                    if (fk.equals("fk"))
                        ChatActivity.open(mContext, detailId , name ,true);
                    else
                        ChatActivity.open(mContext, detailId, name);
                } else if (type.equals("miqilin")) {
                    // Only the id all opens the theme screen, with theme kind 1 and no from value.
                    if (detailId.equals("all"))
                        ThemeActivity.open(mContext, 1);
                } else if (type.equals("commentlist")) {
                    CommentListActivity.open(mContext, detailId);
                }else if (type.equals("user")){
                    
                } else if (type.equals("noteedit")) {
                    // The id is wrapped in # marks, so id food becomes #food#, as the item's first
                    // field, with the other three left empty.
                    NoteDetailModelItem item = new NoteDetailModelItem("#" + detailId + "#", "", "", "");
                    NoteEditActivity.open(mContext, item, null);
                } else if (type.equals("topic")) {
                    // When the id query parameter is non-empty, both the last segment and that id
                    // are passed, with an empty string between them; otherwise only the segment is
                    // passed.
                    if (!TextUtils.isEmpty(uri.getQueryParameter("id"))) {
                        id = uri.getQueryParameter("id");
                    }
                    if (TextUtils.isEmpty(id)){
                        TopicListActivity.open(mContext, detailId);
                    }else{
                        TopicListActivity.open(mContext, detailId, "",id);
                    }
                } else if (type.equals("inventory")) {
                    // 清单: 1段直接打开最终页, 2段由倒数第二段决定页面
                    if (path.size() == 1) {
                        String listName = uri.getQueryParameter("name");
                        ListFinishActivity.open(mContext, detailId, listName, false);
                    } else {
                        String detailtype = path.get(path.size() - 2);
                        if (detailtype.equals("country"))
                            ListCountryActivity.open(mContext, detailId);
                        else if (detailtype.equals("city"))
                            ListSceneryActivity.open(mContext, detailId);
                    }
                } else if (type.equals("Michelin")) {
                    // Theme kinds are Michelin 1, zc 2 and coffee 3. The id all opens the theme
                    // list; any other id opens that theme's detail, with an empty third argument.
                    if (detailId.equals("all"))
                        ThemeActivity.open(mContext, 1, from);
                    else
                        ThemeDetailActivity.open(mContext, 1, detailId, "", from);
                } else if (type.equals("zc")) {
                    if (detailId.equals("all"))
                        ThemeActivity.open(mContext, 2, from);
                    else
                        ThemeDetailActivity.open(mContext, 2, detailId, "", from);
                } else if (type.equals("coffee")) {
                    if (detailId.equals("all"))
                        ThemeActivity.open(mContext, 3, from);
                    else
                        ThemeDetailActivity.open(mContext, 3, detailId, "", from);
                } else if (type.equals("etiquette")) {
                    // The id is ignored; this opens a fixed mode with a fixed title.
                    CityListActivity.open(mContext, "Eatrite", "各国就餐礼仪");
                } else if (type.equals("search")) {
                    SearchActivity.open(mContext);
                } else if(type.equals("fans")){
                    // Fans and follow share one screen for user detailId, with mode 0 for fans and
                    // 1 for follow.
                    FanListActivity.open(mContext,0, detailId);
                }else if(type.equals("follow")){
                    FanListActivity.open(mContext,1, detailId);
                }else if(type.equals("setting")){
                    MoreAcitivity.open(mContext);
                }else if(type.equals("translate")){
                	TranslateActivity.open(mContext, detailId);
                }else if(type.equals("scenery")){
                    // The local flag comes from a calling NewCityActivity; otherwise it is false.
                    if (mContext instanceof NewCityActivity) {
                        boolean islocal = ((NewCityActivity) mContext).getIsLocal();
                        CitySceneryActivity.open(mContext, detailId,islocal);
                    } else {
                        CitySceneryActivity.open(mContext, detailId,false);
                    }
                }else {
                    // Unknown yuwei types return false without opening anything.
                    return false;
                }

            } else {// 跳转到网络
                // Every non-yuwei link, such as http or https, is shown in the in-app web view
                // with an empty second argument.
                WebViewActivity.open(mContext, url, "");
            }

            return true;
        }

        return false;
    }

    /**
     * 根据uri 参数跳转对应页面
     */
    public static void parseUri(Context mContext, Uri uri) {
        // getScheme is used directly, so the uri must carry a scheme. Non-yuwei links and unknown
        // types are ignored here rather than sent to the web view.
        if (uri.getScheme().equalsIgnoreCase("yuwei")) {
            List<String> path = uri.getPathSegments();
            if (path.size() == 0)
                return;

            String from = "";
            if (!TextUtils.isEmpty(uri.getQueryParameter("from")))
                from = uri.getQueryParameter("from");

            String type = uri.getAuthority(); // 类型
            // The rules match parseUrl: the authority is the type and the last segment is the id.
            String detailId = path.get(path.size() - 1);// id

            if (type.equals("city")) {
                // City links open CityActivity with from here, not NewCityActivity.
                CityActivity.open(mContext, detailId, from);
            } else if (type.equals("rest")) {
                RestaurantActivity.open(mContext, detailId, from, "");
            } else if (type.equals("dish")) {
                DishDetailActivity.open(mContext, detailId);
            } else if (type.equals("note")) {
                NoteShowActivity.open((Activity) mContext, detailId);
            } else if (type.equals("user")) {
                PersonShowActivity.open(mContext, detailId);
            } else if (type.equals("country")) {
                // Country uses the ListCountry mode string here, where parseUrl passes city.
                CityListActivity.open(mContext, "ListCountry", detailId, from);
            } else if (type.equals("state")) {
                CityListActivity.open(mContext, "StateV1", detailId);
            } else if (type.equals("Michelin")) {
                // The same theme kinds apply: Michelin 1, zc 2, coffee 3, with all opening the
                // list.
                if (detailId.equals("all"))
                    ThemeActivity.open(mContext, 1, from);
                else
                    ThemeDetailActivity.open(mContext, 1, detailId, "", from);
            } else if (type.equals("zc")) {
                if (detailId.equals("all"))
                    ThemeActivity.open(mContext, 2, from);
                else
                    ThemeDetailActivity.open(mContext, 2, detailId, "", from);
            } else if (type.equals("coffee")) {
                if (detailId.equals("all"))
                    ThemeActivity.open(mContext, 3, from);
                else
                    ThemeDetailActivity.open(mContext, 3, detailId, "", from);
            }
        }
    }

    /**
     * Parses like parseUrl, but each handled type calls its open2NewTask helper. Nothing is
     * returned, and unknown types or an empty path are ignored; non-yuwei links still use the
     * ordinary WebViewActivity.open.
     */
    public static void parseUrl2NewTask(Context mContext, String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String name = "";
            String id="";
            
            if (!TextUtils.isEmpty(uri.getQueryParameter("name")))
                name = uri.getQueryParameter("name");

            if ("yuwei".equalsIgnoreCase(scheme)) {
                List<String> path = uri.getPathSegments();
                if (path.size() == 0)
                    return;

                String type = uri.getAuthority(); // 类型
                String detailId = path.get(path.size() - 1);// id

                if (type.equals("city")) {
                    CityActivity.open2NewTask(mContext, detailId);
                } else if (type.equals("rest")) {
                    RestaurantActivity.open2NewTask(mContext, detailId);
                } else if (type.equals("dish")) {
                    DishDetailActivity.open2NewTask(mContext, detailId);
                } else if (type.equals("note")) {
                    // Both the note and user branches cast to Activity, so the context must be
                    // one.
                    NoteShowActivity.open2NewTask((Activity) mContext, detailId);
                } else if (type.equals("user")) {
                    PersonShowActivity.open2NewTask((Activity) mContext, detailId);
                } else if (type.equals("country")) {
                    CityListActivity.open2NewTask(mContext, "city", detailId);
                } else if (type.equals("state")) {
                    CityListActivity.open2NewTask(mContext, "StateV1", detailId);
                } else if (type.equals("chat")) {
                    // Chat passes only the id and name; the for parameter is not read here.
                    ChatActivity.open2NewTask(mContext, detailId, name);
                } else if (type.equals("commentlist")) {
                    CommentListActivity.open2NewTask(mContext, detailId);
                } else if (type.equals("topic")) {
                    // As in parseUrl, a non-empty id query parameter selects the four-argument
                    // open.
                    if ( !TextUtils.isEmpty(uri.getQueryParameter("id"))) {
                        id = uri.getQueryParameter("id");
                    }
                    if (TextUtils.isEmpty(id)){
                        TopicListActivity.open2NewTask(mContext, detailId);
                    }else{
                        TopicListActivity.open2NewTask(mContext, detailId, "",id);
                    }
                }
            } else {// 跳转到网络
                WebViewActivity.open(mContext, url, "");
            }
        }
    }

}
