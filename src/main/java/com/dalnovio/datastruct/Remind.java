/*
 * Holds one reminder record: the relation and member it concerns, its type, the publisher's id and
 * name, and a count. The only constructor takes every value, including the BaseBean id and create
 * time, and the setters let each field change afterwards.
 */
package com.dalnovio.datastruct;

public class Remind extends BaseBean {

	private static final long serialVersionUID = 2047333273478201760L;

	private long Rel_Id;
	
	private long Mem_Id;

	private int Rem_Type;

	private long Rem_PublishId;

	private String Rem_PublishName;

	private int Rem_Count;

	/**
	 * No no-argument constructor is declared, so Java supplies none and every Remind must be built
	 * with all eight values; createTime is passed through as a String without parsing.
	 */
	public Remind(long id, long rel_Id, long mem_Id, int rem_Type,
			long rem_PublishId, String rem_PublishName, int rem_Count,
			String createTime) {
		super();
		super.setId(id);
		Rel_Id = rel_Id;
		Mem_Id = mem_Id;
		Rem_Type = rem_Type;
		Rem_PublishId = rem_PublishId;
		Rem_PublishName = rem_PublishName;
		Rem_Count = rem_Count;
		super.setCreateTime(createTime);
	}
	
	
	
	public long getRel_Id() {
		return Rel_Id;
	}

	public void setRel_Id(long rel_Id) {
		Rel_Id = rel_Id;
	}

	public long getMem_Id() {
		return Mem_Id;
	}

	public void setMem_Id(long mem_Id) {
		Mem_Id = mem_Id;
	}

	public int getRem_Type() {
		return Rem_Type;
	}

	public void setRem_Type(int rem_Type) {
		Rem_Type = rem_Type;
	}

	public long getRem_PublishId() {
		return Rem_PublishId;
	}

	public void setRem_PublishId(long rem_PublishId) {
		Rem_PublishId = rem_PublishId;
	}

	public String getRem_PublishName() {
		return Rem_PublishName;
	}

	public void setRem_PublishName(String rem_PublishName) {
		Rem_PublishName = rem_PublishName;
	}

	public int getRem_Count() {
		return Rem_Count;
	}

	public void setRem_Count(int rem_Count) {
		Rem_Count = rem_Count;
	}

}
