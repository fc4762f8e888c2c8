/*
 * Serializable tree node holding an id, title, type string, a number and a checked flag, with a
 * list of child nodes of the same class, so a whole tree can travel through Intents and Bundles as
 * one object. Every constructor starts the child list empty, and only setPushItems replaces it
 * (null included). The lookups scan direct children in list order and never go deeper.
 */
package com.mm.android.direct.push;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class PushNode implements Serializable{
	private static final long serialVersionUID = 1L;
	private int id;
    private String title;
    private String type;
    private int num;
    /**
     * Direct children. hasChildren treats null and empty alike, but the two lookup methods iterate
     * this list directly, so they need it non-null.
     */
    private ArrayList<PushNode> pushItems;
    private boolean isChecked;
    public PushNode(){
        this.pushItems =new ArrayList<PushNode>();
    }
    
    public PushNode(int id,String title,String type){
        this.id=id;
        this.title=title;
        this.type =type;
        pushItems =new ArrayList<PushNode>();
    }
    
    public PushNode(int id,String title,String type,int num){
        this.id=id;
        this.title=title;
        this.type =type;
        this.num =num;
        pushItems =new ArrayList<PushNode>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public ArrayList<PushNode> getPushItems() {
        return pushItems;
    }

    public void setPushItems(ArrayList<PushNode> pushItems) {
        this.pushItems = pushItems;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
    
    public boolean hasChildren(){
        return pushItems !=null     && pushItems.size()!=0;
    }
    
    /**
     * Looks only at the first child, so a node whose first child is a leaf returns false even if a
     * later child has children.
     */
    public boolean hasGrandson(){
        if(hasChildren()){
            return pushItems.get(0).hasChildren();
        }
        return false;
    }
 
   
    
    /**
     * Linear scan of the direct children. Returns the first child whose id matches, or null when
     * none matches or the list is empty.
     */
    public PushNode getPushChildByChildId(int id) {
        Iterator<PushNode> iterator = pushItems.iterator();
        while (iterator.hasNext()) {
            PushNode pushItemNode = iterator.next();
            if( pushItemNode.getId() == id){
                return pushItemNode;
            }
        }
        return null;
    }
    
    /**
     * Same scan as getPushChildByChildId but matching on num. If several children share a num, the
     * earliest one in the list wins.
     */
    public PushNode getPushChildByChildNum(int num) {
        Iterator<PushNode> iterator = pushItems.iterator();
        while (iterator.hasNext()) {
            PushNode pushItemNode = iterator.next();
            if( pushItemNode.getNum() == num){
                return pushItemNode;
            }
        }
        return null;
    }

}
