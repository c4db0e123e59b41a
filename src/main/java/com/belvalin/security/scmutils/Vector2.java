/*
 * Keeps a table as a Vector of row Vectors, with rowCount and colCount tracked alongside it. The
 * sizing calls setRowCount, setColCount, addRow and appendRow all go through initCol, which pads
 * each row with placeholder cells up to colCount or trims the surplus from its end. Cells must
 * exist before setCell replaces them, and getCell and setCell address them by row and column
 * index.
 */
package com.belvalin.security.scmutils;

import java.util.Vector;

public class Vector2 {
	private Vector vec=new Vector();
	private int colCount=0;
	private int rowCount=0;
 
	public  Vector getVector(){
		return this.vec;
	}
	
	public  void setRowCount(int row){
		int k=vec.size();
		for (int i = k; i <row; i++) {
			vec.add(new Vector());
	  }
		k=vec.size();
		// Trims from the end. With 5 rows and row=3, indices 4 and then 3 are removed.
		for (int i = k; i>row ;i--) {
				vec.remove(i-1);
	  }
		this.initCol();
	  rowCount=row;
	}
	
	public  int getRowCount(){
		return rowCount;
	}
	
	public void addRow(){
			vec.add(0,new Vector());
			this.initCol();
    	rowCount++;
	}
	
	public void appendRow(){
			vec.add(new Vector());
			this.initCol();
    	rowCount++;
	}
	
	public void removeRow(int row){
		if (row>=0 && row<rowCount){
			 vec.remove(row);
  	   rowCount--;
		}
	}
	
	private void initCol(){
		for (int i=0;i<vec.size() ;i++ ){
			int k=((Vector)vec.get(i)).size();
			// New cells are empty Vector objects, not null, so an unset cell reads back as an
			// empty Vector.
			for (int j = k; j <colCount ;j++ ){
				((Vector) vec.get(i)).add(new Vector());
			}
			k=((Vector)vec.get(i)).size();
			for (int j = k; j >colCount ;j-- )
				((Vector) vec.get(i)).remove(j-1);
		}
	}
	
	public void clearAllData(){
		for (int i = 0; i < vec.size();i++) {
			((Vector)vec.get(i)).clear();
		}
		vec.clear();
		colCount=0;
		rowCount=0;
	}
	
	public  void setColCount(int col){
		if (col > 0){
			colCount=col;
	  	this.initCol();
		}
	}
	
	public  int getColCount(){
		return colCount;
	}
	
	public Object getCell(int row,int col){
		// A column at or past colCount, or a row past the end, yields null. A negative index still
		// reaches Vector.get and throws.
		return col>= colCount ?null:(row>=vec.size()?null:((Vector)vec.get(row)).get(col));
	}
	
	/**
	 * Removing and then inserting at col means the cell must already exist, which the padding in
	 * initCol provides.
	 */
	public  void setCell(Object value,int row,int col){
		 ((Vector) vec.get(row)).remove(col);
		 ((Vector) vec.get(row)).add(col,value);
	}
	
	public void exchangeRow(int r1,int r2){
		Vector v1=(Vector)vec.get(r1);
		Vector v2=(Vector)vec.get(r2);
		// Each remove is followed by an add at the same index, so the size stays fixed and r2
		// still names the right slot.
		vec.remove(r1);
		vec.add(r1,v2);
		vec.remove(r2);
		vec.add(r2,v1);
	}
	
	public void addVector(Vector v){
		 vec.add(v);
		 rowCount++;
		 // colCount follows the length of the appended row. Other rows are not reshaped here.
		 colCount=v.size();
	}

	public void assign(Vector2 v){
		
		
		vec.clear();
		// addAll copies the row references, so both tables share the same row Vectors afterwards.
		vec.addAll(v.getVector());
		rowCount=v.getRowCount();
		colCount=v.getColCount();
	
		}
	
	public void clearall() {
		this.rowCount=0;
		this.colCount=0;
	for (int i = 0; i < this.vec.size();i++) 
		((Vector)this.vec.get(i)).clear();
	this.vec.clear();
	}

}
