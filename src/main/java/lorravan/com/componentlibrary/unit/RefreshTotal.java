/*
 * Keeps a shared static map of boolean flags keyed by int id, with shortcuts that read and write
 * the two fixed ids 4096 and 4097.
 */
package lorravan.com.componentlibrary.unit;

import java.util.HashMap;

public class RefreshTotal {
    public static final  int YYZX=4096;
    public static final  int ZY=4097;
    public static HashMap<Integer,Boolean> hashMap=new HashMap<>();


    public static boolean isResfreshActivity(int id){
        // An id that was never put, or was dropped by clear, reads as false.
        if(hashMap.get(id)!=null){
            return hashMap.get(id);
        }
        return false;
    }

    public static void addReshActivity(){
        // Clearing first drops every other id, leaving only the two fixed ids, both set to true.
        hashMap.clear();
        hashMap.put(YYZX,true);
        hashMap.put(ZY,true);
    }

    public static boolean isZY(){
        return isResfreshActivity(ZY);
    }
    public static boolean isYYZX(){
        return isResfreshActivity(YYZX);
    }

    public static void refersh(int id,boolean is){
        hashMap.put(id,is);
    }


    public static void refershZY(boolean is){
        hashMap.put(ZY,is);
    }
    public static void refershYYZX(boolean is){
        hashMap.put(YYZX,is);
    }

}
