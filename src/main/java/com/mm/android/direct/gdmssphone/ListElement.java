/*
 * Holds the data for one row of a tree-style list. It keeps an id, a number and a name, a link to
 * a parent id and its name, a nesting level and an expanded flag. It also carries online, favorite
 * and group values, a three-state selection, a preview slot and a file path. All state is plain
 * fields read and written through getters and setters, and no method checks that the parent, level
 * and child flags agree with each other.
 */
package com.mm.android.direct.gdmssphone;

public class ListElement
{
    private int id;
    
    private int num;
    
    private String name;
    
    private boolean mhasParent;
    
    private boolean mhasChild;
    
    private int parent;
    
    private String parentName;
    
    private int level;
    
    private boolean isShow;
    
    /**
     * isOnline and isFavorite are stored as ints, not booleans, and their values are not checked
     * here.
     */
    private int isOnline;
    
    private int isFavorite;
    
    private int groupId;
    
    private boolean expanded;
    
    /**
     * Starts as NO_SELECTED; only setSelectState changes it.
     */
    private SELECT_STATE select_state = SELECT_STATE.NO_SELECTED;
    
    /**
     * Public and set to -1 by default, so callers can read it directly or through getPreviewNum;
     * it stays -1 until it is set.
     */
    public int previewNum = -1;
    
    private String filePath;
    
    public String getFilePath()
    {
    
        return filePath;
    }
    
    public void setFilePath(String filePath)
    {
    
        this.filePath = filePath;
    }
    
    /**
     * The parameter pName fills parentName and expand fills expanded. isShow stays false, filePath
     * stays null and previewNum stays -1 until their setters are called.
     */
    public ListElement(int id, int num, String name, boolean mhasParent, boolean mhasChild, int parent,
        String pName, int level, boolean expand, int isOnline, int isFavorite, int groupId)
    {
        super();
        this.id = id;
        this.num = num;
        this.name = name;
        this.mhasParent = mhasParent;
        this.mhasChild = mhasChild;
        this.parent = parent;
        parentName = pName;
        this.level = level;
        expanded = expand;
        this.isOnline = isOnline;
        this.isFavorite = isFavorite;
        this.groupId = groupId;
    }
    
    public boolean isMhasParent()
    {
    
        return mhasParent;
    }
    
    public boolean isMhasChild()
    {
    
        return mhasChild;
    }
    
    public int getLevel()
    {
    
        return level;
    }
    
    public boolean isExpanded()
    {
        
        return expanded;
    }

    public int getId()
    {
        return id;
    }
    
    public int getNum()
    {
        return num;
    }
    
    public String getName()
    {
        return name;
    }
    
    public int getParent()
    {
        return parent;
    }
    
    public String getParentName()
    {
        return parentName;
    }
    
    public int getIsFavorite()
    {
        return isFavorite;
    }
    
    public int getGroupId()
    {
        return groupId;
    }
    
    public boolean isShow()
    {
        return isShow;
    }
    
    public int getIsOnline()
    {
        return isOnline;
    }
    
    public int getPreviewNum()
    {
        return previewNum;
    }
    
    public void setPreviewNum(int previewNum)
    {
        this.previewNum = previewNum;
    }
    
    public void setId(int id)
    {
        this.id = id;
    }
    
    public void setNum(int num)
    {
        this.num = num;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setMhasParent(boolean mhasParent)
    {
        this.mhasParent = mhasParent;
    }
    
    public void setMhasChild(boolean mhasChild)
    {
        this.mhasChild = mhasChild;
    }
    
    public void setParent(int parent)
    {
        this.parent = parent;
    }
    
    public void setParentName(String parentName)
    {
        this.parentName = parentName;
    }
    
    public void setLevel(int level)
    {
        this.level = level;
    }
    
    public void setShow(boolean isShow)
    {
        this.isShow = isShow;
    }
    
    public void setIsOnline(int isOnline)
    {
        this.isOnline = isOnline;
    }
    
    public void setIsFavorite(int isFavorite)
    {
        this.isFavorite = isFavorite;
    }
    
    public void setGroupId(int groupId)
    {
        this.groupId = groupId;
    }

    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }

	/**
	 * Three selection states for a row; within this class only NO_SELECTED is ever assigned, as
	 * the default.
	 */
	public enum SELECT_STATE
	{
		ALL_SELECTED, HALF_SELECTED, NO_SELECTED;
	}

	public SELECT_STATE getSelectState()
	{
		return select_state;
	}

	public void setSelectState(SELECT_STATE select_state)
	{
		this.select_state = select_state;
	}

    /**
     * Lists every field except select_state, so two rows that differ only in selection print the
     * same text.
     */
    @Override
	public String toString() {
		return "ListElement [id=" + id + ", num=" + num
				+ ", name=" + name + ", mhasParent=" + mhasParent
				+ ", mhasChild=" + mhasChild + ", parent=" + parent
				+ ", parentName=" + parentName + ", level=" + level
				+ ", isShow=" + isShow + ", isOnline=" + isOnline
				+ ", isFavorite=" + isFavorite + ", groupId=" + groupId
				+ ", expanded=" + expanded + ", previewNum=" + previewNum
				+ ", filePath=" + filePath + "]";
	}
}
