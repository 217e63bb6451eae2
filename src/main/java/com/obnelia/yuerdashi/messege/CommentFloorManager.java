/*
 * Builds one reply row (a "floor") of a comment thread from either of two reply models and makes
 * the row react to taps. Each overload inflates the same layout and fills its text views from the
 * model. A tap opens a three-button comment dialog. The left button opens WriteCommentActivity to
 * reply, the middle one sends a praise request and the right one sends a report request. Both
 * requests parse the response into BaseStatu and treat status 1 as success; for any other status
 * the server message is toasted only when EnvUtil.tokenError returns false.
 */
package com.obnelia.yuerdashi.messege;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.model.CommentDetailSubClass;
import com.obnelia.yuerdashi.model.SecondComment;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.EnvUtil;

/**
 * 描    述：评论楼层的创建
 */
public class CommentFloorManager {

    /**
     * Builds a row for a CommentDetailSubClass reply. Returns null when activity or the model is
     * null, so callers must check before adding the result to a container. The returned view has
     * no parent; attaching it is left to the caller.
     */
    public static RelativeLayout createFloor(final Activity activity, final int videoId, final CommentDetailSubClass commentDetailSubClass) {
        RelativeLayout rl_comment = null;
        if (activity != null && commentDetailSubClass != null) {
            // Inflating with a null root means no parent is supplied, so the layout_ attributes on
            // the XML root are not turned into layout params here. The container that adds the row
            // decides its params.
            rl_comment = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.listitem_comment_subclass, null);
            final TextView tvReply = (TextView) rl_comment.findViewById(R.id.tv_reply);
            final TextView tvComment = (TextView) rl_comment.findViewById(R.id.tv_comment);
            final TextView tvReceiver = (TextView) rl_comment.findViewById(R.id.tv_receiver);
            final TextView tvReplyTime = (TextView) rl_comment.findViewById(R.id.tv_reply_time);
            final TextView tvReplyAdmire = (TextView) rl_comment.findViewById(R.id.tv_reply_admire);
            final TextView tvReplyContent = (TextView) rl_comment.findViewById(R.id.tv_reply_content);
            tvReply.setText(commentDetailSubClass.getUsername());
            tvReceiver.setText(commentDetailSubClass.getAchildId());
            tvReplyTime.setText(commentDetailSubClass.getTime());
            // Appending an empty string turns the count into text. This selects the String
            // overload of setText rather than the one that takes a resource id.
            tvReplyAdmire.setText(commentDetailSubClass.getPraise() + "");
            // Only the praised state changes the right-hand drawable. An unpraised reply keeps
            // whatever the layout defines.
            if (commentDetailSubClass.isPraiseStatus()) {
                tvReplyAdmire.setCompoundDrawables(null, null, CommentService.getTextDrawable(ThreeUOLApplication.context, R.mipmap.ic_thumb_pressed), null);
            }
            tvReplyContent.setText(commentDetailSubClass.getContent());
            // The listener and the dialog callbacks below capture the final locals (activity,
            // videoId, model, tvReplyAdmire). Each row's callbacks therefore act on that row's own
            // model and count view.
            rl_comment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NiftyDialogUtil.showCommentNiftyDialog(activity, new NiftyDialogUtil.OnCommentDismissListener() {
                        @Override
                        public void onLeftBtnClick(NiftyDialogBuilder dialog) {
                            // Only this branch dismisses the dialog in this code. The praise and
                            // report branches send their request without closing it here.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // The keys type, videoId, commentId and receiver are what the reply
                            // screen receives. Here type is 1, and the receiver is the username of
                            // the reply that was tapped.
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 1);
                            bundle.putInt("videoId", videoId);
                            bundle.putInt("commentId", commentDetailSubClass.getCommentId());
                            bundle.putString("receiver", commentDetailSubClass.getUsername());
                            // Request code 0, so the reply screen's result comes back to the
                            // activity's onActivityResult with requestCode 0.
                            IntentUtils.startActivityForResultBottomIn(activity, WriteCommentActivity.class, bundle, 0);
                        }

                        @Override
                        public void onMiddleBtnClick(NiftyDialogBuilder dialog) {
                            // Praises the reply by its commentId. The row is updated only inside
                            // the success callback, after the server answers.
                            CommentService.praiseComment(commentDetailSubClass.getCommentId(), new StringHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, String content) {
                                    // A null body produces no update and no toast.
                                    if (content != null) {
                                        BaseStatu baseStatu = BaseStatu.parseJson(content);
                                        // For example, a body whose status is 1 and whose data
                                        // holds zanNumber 12 sets the count to "12" and shows the
                                        // praised icon. JSONObject.optInt gives 0 when zanNumber
                                        // is absent.
                                        if (baseStatu.getStatus() == 1) {
                                            // The count is replaced by the server's number rather
                                            // than incremented locally. Repeated praise taps
                                            // therefore show whatever total the server reports.
                                            tvReplyAdmire.setText(baseStatu.getData().optInt("zanNumber") + "");
                                            tvReplyAdmire.setCompoundDrawables(null, null, CommentService.getTextDrawable(ThreeUOLApplication.context, R.mipmap.ic_thumb_pressed), null);
                                            ToastUtils.show(ThreeUOLApplication.context, "点赞成功！", Toast.LENGTH_SHORT);
                                        } else if (!EnvUtil.tokenError(activity, baseStatu.getStatus(), baseStatu.getMessage())) {
                                            ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    // Any transport failure shows the generic network-error
                                    // string, whatever error or content was received.
                                    ToastUtils.show(activity, ThreeUOLApplication.context.getString(R.string.network_error), Toast.LENGTH_SHORT);
                                }
                            });
                        }

                        @Override
                        public void onRightBtnClick(NiftyDialogBuilder dialog) {
                            // Reports the reply by its commentId. Unlike praise, success changes
                            // nothing on the row and only shows a toast.
                            CommentService.reportComment(commentDetailSubClass.getCommentId(), new StringHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, String content) {
                                    if (content != null) {
                                        BaseStatu baseStatu = BaseStatu.parseJson(content);
                                        // Uses the same status rule as praise: 1 means success,
                                        // and anything else goes through EnvUtil.tokenError first.
                                        if (baseStatu.getStatus() == 1) {
                                            ToastUtils.show(ThreeUOLApplication.context, "举报成功！", Toast.LENGTH_SHORT);
                                        } else if (!EnvUtil.tokenError(activity, baseStatu.getStatus(), baseStatu.getMessage())) {
                                            ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    // Failure handling matches the praise call.
                                    ToastUtils.show(activity, ThreeUOLApplication.context.getString(R.string.network_error), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    });
                }
            });
        }
        return rl_comment;
    }

    /**
     * Builds a row for a SecondComment. It follows the same flow and null rule as the other
     * overload, but also loads an avatar and reads different model fields. It marks a praised
     * reply with ic_report_pressed.
     */
    public static RelativeLayout createFloor(final Activity activity, final int videoId, final SecondComment secondComment) {
        RelativeLayout rl_comment = null;
        if (activity != null && secondComment != null) {
            rl_comment = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.listitem_comment_subclass, null);
            final ImageView ivReplyHeadPortrait = (ImageView) rl_comment.findViewById(R.id.iv_reply_head_portrait);
            final TextView tvReply = (TextView) rl_comment.findViewById(R.id.tv_reply);
            final TextView tvComment = (TextView) rl_comment.findViewById(R.id.tv_comment);
            final TextView tvReceiver = (TextView) rl_comment.findViewById(R.id.tv_receiver);
            final TextView tvReplyTime = (TextView) rl_comment.findViewById(R.id.tv_reply_time);
            final TextView tvReplyAdmire = (TextView) rl_comment.findViewById(R.id.tv_reply_admire);
            final TextView tvReplyContent = (TextView) rl_comment.findViewById(R.id.tv_reply_content);
            tvReply.setText(secondComment.getNickName());
            // The receiver view shows the numeric commentId converted to text.
            tvReceiver.setText(secondComment.getCommentId() + "");
            tvReplyTime.setText(secondComment.getCommentTime());
            tvReplyAdmire.setText(secondComment.getPraiseCount() + "");
            // A praised reply gets ic_report_pressed on the right. The success branch below uses
            // the same icon, so the initial and updated states match within this overload.
            if (secondComment.isPraiseStatus()) {
                tvReplyAdmire.setCompoundDrawables(null, null, CommentService.getTextDrawable(ThreeUOLApplication.context, R.mipmap.ic_report_pressed), null);
            }
            tvReplyContent.setText(secondComment.getContent());
            // The avatar image is loaded from the thumbnails value through UniversalImageLoadTool
            // into the head-portrait view.
            UniversalImageLoadTool.disPlay(secondComment.getThumbnails(), ivReplyHeadPortrait);//头像
            rl_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NiftyDialogUtil.showCommentNiftyDialog(activity, new NiftyDialogUtil.OnCommentDismissListener() {
                        @Override
                        public void onLeftBtnClick(NiftyDialogBuilder dialog) {
                            // As in the first overload, only the reply branch closes the dialog
                            // before leaving the screen.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 1);
                            bundle.putInt("videoId", videoId);
                            // commentId and receiver come from SecondComment, using its nickname
                            // in place of a username.
                            bundle.putInt("commentId", secondComment.getCommentId());
                            bundle.putString("receiver", secondComment.getNickName());
                            IntentUtils.startActivityForResultBottomIn(activity, WriteCommentActivity.class, bundle, 0);
                        }

                        @Override
                        public void onMiddleBtnClick(NiftyDialogBuilder dialog) {
                            // Praise request keyed by this reply's commentId. The count view
                            // captured above is the one refreshed on success.
                            CommentService.praiseComment(secondComment.getCommentId(), new StringHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, String content) {
                                    if (content != null) {
                                        BaseStatu baseStatu = BaseStatu.parseJson(content);
                                        if (baseStatu.getStatus() == 1) {
                                            // The server's zanNumber replaces the shown count.
                                            // optInt yields 0 when the key is missing.
                                            tvReplyAdmire.setText(baseStatu.getData().optInt("zanNumber") + "");
                                            tvReplyAdmire.setCompoundDrawables(null, null, CommentService.getTextDrawable(ThreeUOLApplication.context, R.mipmap.ic_report_pressed), null);
                                            ToastUtils.show(ThreeUOLApplication.context, "点赞成功！", Toast.LENGTH_SHORT);
                                        } else if (!EnvUtil.tokenError(activity, baseStatu.getStatus(), baseStatu.getMessage())) {
                                            ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    // Network failures show the shared network-error string.
                                    ToastUtils.show(activity, ThreeUOLApplication.context.getString(R.string.network_error), Toast.LENGTH_SHORT);
                                }
                            });
                        }

                        @Override
                        public void onRightBtnClick(NiftyDialogBuilder dialog) {
                            // Reports this reply. Only toasts follow, and the row stays unchanged.
                            CommentService.reportComment(secondComment.getCommentId(), new StringHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, String content) {
                                    if (content != null) {
                                        BaseStatu baseStatu = BaseStatu.parseJson(content);
                                        if (baseStatu.getStatus() == 1) {
                                            ToastUtils.show(ThreeUOLApplication.context, "举报成功！", Toast.LENGTH_SHORT);
                                        } else if (!EnvUtil.tokenError(activity, baseStatu.getStatus(), baseStatu.getMessage())) {
                                            ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    // Same failure toast as the other requests.
                                    ToastUtils.show(activity, ThreeUOLApplication.context.getString(R.string.network_error), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    });
                }
            });
        }
        // Null here means activity or secondComment was null, and no view was built.
        return rl_comment;
    }
}
