/*
 * Plain data holder for one second-level specialty row: an int id, a name and a doctor count, each
 * stored and returned unchanged by its getter and setter, with Java defaults (0, null) until set.
 */
package com.obnelia.yuerdashi.model;

/**
 * 功能:二级模型,获得二级专业的疾病
 *
 */
public class DiseaseSubModel {
   
   
   private int diseaseSubclassId;//二级专业id
   private String diseaseSubclassName;//二级专业名称
   private int doctorNum;//该二级专业的医生数
   
   public int getDiseaseSubclassId() {
      return diseaseSubclassId;
   }
   public void setDiseaseSubclassId(int diseaseSubclassId) {
      this.diseaseSubclassId = diseaseSubclassId;
   }
   public String getDiseaseSubclassName() {
      return diseaseSubclassName;
   }
   public void setDiseaseSubclassName(String diseaseSubclassName) {
      this.diseaseSubclassName = diseaseSubclassName;
   }
   public int getDoctorNum() {
      return doctorNum;
   }
   public void setDoctorNum(int doctorNum) {
      this.doctorNum = doctorNum;
   }
   
  
}
