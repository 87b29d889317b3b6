package com.alnevia.enjoywriting.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A null or empty list means broadcast to everyone. Otherwise only objects whose exact runtime
 * class was added match, and subclasses do not.
 */
public class EventMsg {

    public static final int TYPE_REFRESH=1;
    public static final int TYPE_LOGON = 2;


    private List<Class> clsList = new ArrayList<>();

    public int type;
    public Object data;

    // 添加接收该EventBus的类，多个，不会影响到其他接收者，若不调用该函数，则是全局广播
    public void addReceiverClass(Class cls)
    {
        clsList.add(cls);
    }

    // 全局广播
    public void setBoardcast()
    {
        clsList = null;
    }

    public boolean isReceiver(Object obj)
    {
        if(clsList == null || clsList.isEmpty())
            return true;
        return clsList.contains(obj.getClass());
    }

}
