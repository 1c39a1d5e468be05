/*
 * Builds request objects for the unlock QR code commands and converts between objects and JSON
 * text. Each static builder creates a request whose body carries one command constant and, where
 * needed, a content bean copied from the caller's data. None of the static builders touch Gson.
 * Serialization goes through the singleton's single Gson instance: toJsonString handles outgoing
 * objects, and readJsonData handles incoming text and yields null instead of throwing.
 * getUnlockQrCode reuses getCommonRequest, which sets only the command.
 */
package com.taltalia.bell.entity.gson;

import com.google.gson.Gson;
import com.taltalia.bell.entity.gson.request.CommonJsonRequest;
import com.taltalia.bell.entity.gson.request.CreateUnlockQrCodeInfoRequest;
import com.taltalia.bell.entity.gson.request.DeleteUnlockQrCodesRequest;
import com.taltalia.bell.entity.gson.request.ModifyUnlockQrCodeNameRequest;
import com.taltalia.bell.entity.qrCodeUnlock.QvDeviceCreateUnlockQrCodeInfo;
import com.taltalia.bell.entity.qrCodeUnlock.QvDeviceModifyUnlockQrCodeName;
import com.taltalia.core.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : Json帮助类
 */
public class JsonHelper {
    /**
     * Each builder writes one of these strings, exactly as it stands, into the body's command
     * field. Whatever reads the requests must recognise these exact values, including the one used
     * for deletion.
     */
    private static final String COMMAND_SET_UNLOCK_QR_CODE_INFO = "set.qrcode.create";
    private static final String COMMAND_GET_UNLOCK_QR_CODE_INFO = "get.qrcode.info";
    private static final String COMMAND_DELETE_UNLOCK_QR_CODES = "get.qrcode.delete";
    private static final String COMMAND_SET_UNLOCK_QR_CODE_NAME = "set.qrcode.name";
    /**
     * Created once in the private constructor and used by both instance methods. A Gson instance
     * keeps no per-call state, so the one object is reused for every conversion.
     */
    private Gson gson;

    private JsonHelper() {
        gson = new Gson();
    }

    /**
     * The holder class is initialised only on the first call, so the JsonHelper and its Gson are
     * created lazily. JVM class initialisation yields exactly one instance, even when the first
     * calls are concurrent.
     */
    public static JsonHelper getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final JsonHelper instance = new JsonHelper();
    }

    /**
     * 设置解锁二维码JSON请求
     */
    public static CreateUnlockQrCodeInfoRequest setUnlockQrCodeInfoRequest(QvDeviceCreateUnlockQrCodeInfo info) {
        // Copies the caller's tree level by level: each Channel becomes a ChannelsBean with its
        // number and name, and each of its Locks becomes a LocksBean. For example, two channels
        // with three and one locks yield two ChannelsBean entries holding three and one LocksBean.
        // info, its channel list and every lock list must be non-null, or the loops throw
        // NullPointerException.
        CreateUnlockQrCodeInfoRequest request = new CreateUnlockQrCodeInfoRequest();
        CreateUnlockQrCodeInfoRequest.BodyBean bodyBean = new CreateUnlockQrCodeInfoRequest.BodyBean();
        bodyBean.setCommand(COMMAND_SET_UNLOCK_QR_CODE_INFO);
        CreateUnlockQrCodeInfoRequest.BodyBean.ContentBean contentBean = new CreateUnlockQrCodeInfoRequest.BodyBean.ContentBean();
        contentBean.setName(info.getName());
        contentBean.setStarttime(info.getStartTime());
        List<CreateUnlockQrCodeInfoRequest.BodyBean.ContentBean.ChannelsBean> channelList = new ArrayList<>();
        for (QvDeviceCreateUnlockQrCodeInfo.Channel cur : info.getChannels()) {
            CreateUnlockQrCodeInfoRequest.BodyBean.ContentBean.ChannelsBean channelBean = new CreateUnlockQrCodeInfoRequest.BodyBean.ContentBean.ChannelsBean();
            channelBean.setNumber(cur.getNumber());
            channelBean.setName(cur.getName());
            List<CreateUnlockQrCodeInfoRequest.BodyBean.ContentBean.ChannelsBean.LocksBean> lockList = new ArrayList<>();
            for (QvDeviceCreateUnlockQrCodeInfo.Lock child : cur.getLocks()) {
                CreateUnlockQrCodeInfoRequest.BodyBean.ContentBean.ChannelsBean.LocksBean lockBean = new CreateUnlockQrCodeInfoRequest.BodyBean.ContentBean.ChannelsBean.LocksBean();
                lockBean.setNumber(child.getNumber());
                lockBean.setName(child.getName());
                lockList.add(lockBean);
            }
            channelBean.setLocks(lockList);
            channelList.add(channelBean);
        }
        contentBean.setChannels(channelList);
        // times and numbers are plain ints, so values the caller never set go out as 0.
        contentBean.setTimes(info.getTimes());
        contentBean.setNumbers(info.getNumbers());
        bodyBean.setContent(contentBean);
        request.setBody(bodyBean);
        return request;
    }

    /**
     * 获取解锁二维码JSON请求
     */
    public static CommonJsonRequest getUnlockQrCode() {
        // This command needs no content, so the request carries only the command.
        return getCommonRequest(COMMAND_GET_UNLOCK_QR_CODE_INFO);
    }

    /**
     * 修改二维码名称的请求JSON
     */
    public static ModifyUnlockQrCodeNameRequest setModifyUnlockQrCodeNameRequest(QvDeviceModifyUnlockQrCodeName bean) {
        // Copies only the QR code and the new name; the command is fixed.
        ModifyUnlockQrCodeNameRequest request = new ModifyUnlockQrCodeNameRequest();
        ModifyUnlockQrCodeNameRequest.BodyBean bodyBean = new ModifyUnlockQrCodeNameRequest.BodyBean();
        bodyBean.setCommand(COMMAND_SET_UNLOCK_QR_CODE_NAME);
        ModifyUnlockQrCodeNameRequest.BodyBean.ContentBean contentBean = new ModifyUnlockQrCodeNameRequest.BodyBean.ContentBean();
        contentBean.setQrcode(bean.getQrCode());
        contentBean.setName(bean.getName());
        bodyBean.setContent(contentBean);
        request.setBody(bodyBean);
        return request;
    }

    /**
     * 删除二维码的请求JSON
     */
    public static DeleteUnlockQrCodesRequest setDeleteUnlockQrCodesRequest(List<String> list) {
        DeleteUnlockQrCodesRequest request = new DeleteUnlockQrCodesRequest();
        DeleteUnlockQrCodesRequest.BodyBean bodyBean = new DeleteUnlockQrCodesRequest.BodyBean();
        bodyBean.setCommand(COMMAND_DELETE_UNLOCK_QR_CODES);
        DeleteUnlockQrCodesRequest.BodyBean.ContentBean contentBean = new DeleteUnlockQrCodesRequest.BodyBean.ContentBean();
        List<DeleteUnlockQrCodesRequest.BodyBean.ContentBean.QrcodesBean> qrcodes = new ArrayList<>();
        // Each string becomes its own QrcodesBean in its newqrcode field, keeping list order. An
        // empty list yields an empty qrcodes list, and a null list throws NullPointerException.
        for (String code : list) {
            DeleteUnlockQrCodesRequest.BodyBean.ContentBean.QrcodesBean codeBean = new DeleteUnlockQrCodesRequest.BodyBean.ContentBean.QrcodesBean();
            codeBean.setNewqrcode(code);
            qrcodes.add(codeBean);
        }
        contentBean.setQrcodes(qrcodes);
        bodyBean.setContent(contentBean);
        request.setBody(bodyBean);
        return request;
    }

    /**
     * Builds a body with only the command set and no content bean. The command string is used as
     * given, with no check.
     */
    protected static CommonJsonRequest getCommonRequest(String command) {
        CommonJsonRequest commonJsonRequest = new CommonJsonRequest();
        CommonJsonRequest.BodyBean bodyBean = new CommonJsonRequest.BodyBean();
        bodyBean.setCommand(command);
        commonJsonRequest.setBody(bodyBean);
        return commonJsonRequest;
    }

    /**
     * 读取Json转对应Bean，解析失败时返回null
     *
     * @param clz      对应Bean
     * @param jsonData Json内容
     */
    public <T> T readJsonData(Class<? extends T> clz, String jsonData) {
        T model;
        try {
            // Any exception thrown while parsing, such as malformed JSON or a value of the wrong
            // type, is logged and turned into a null result. Callers must therefore check for
            // null.
            model = gson.fromJson(jsonData, clz);
        } catch (Exception e) {
            model = null;
            Logger.logThrowable(e);
        }
        return model;
    }

    /**
     * 将对象转换为json字符串
     */
    public String toJsonString(Object object) {
        // Uses Gson's default settings, so fields that are null are left out of the output.
        return gson.toJson(object);
    }

}
