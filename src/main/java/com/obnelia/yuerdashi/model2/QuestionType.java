/*
 * Models a three-level category tree. Each QuestionType is a top level with an id, name and icon;
 * its subjectList holds TwoLevel departments, and each TwoLevel's diseaseList holds ThreeLevel
 * entries with a type code and a doctor count. All members only store and return values, and every
 * list is null until its setter runs.
 */
package com.obnelia.yuerdashi.model2;

import java.io.Serializable;
import java.util.List;

/**
 * 类型
 */
public class QuestionType implements Serializable{
    private List<TwoLevel> subjectList;

    private int diseaseId;

    private String diseaseTypeIcon;

    private String diseaseTypeName;

    public int getDiseaseId() {
        return diseaseId;
    }

    public void setDiseaseId(int diseaseId) {
        this.diseaseId = diseaseId;
    }

    public String getDiseaseTypeName() {
        return diseaseTypeName;
    }

    public void setDiseaseTypeName(String diseaseTypeName) {
        this.diseaseTypeName = diseaseTypeName;
    }

    public String getDiseaseTypeIcon() {
        return diseaseTypeIcon;
    }

    public void setDiseaseTypeIcon(String diseaseTypeIcon) {
        this.diseaseTypeIcon = diseaseTypeIcon;
    }

    public List<TwoLevel> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(List<TwoLevel> subjectList) {
        this.subjectList = subjectList;
    }

    /**
     * TwoLevel is a non-static inner class, so each instance holds a hidden reference to a
     * QuestionType and must be created as outer.new TwoLevel(). Serializing a TwoLevel also writes
     * that enclosing object.
     */
    public class TwoLevel implements Serializable {
        private int departmentId ;

        private String subjectName;

        private List<ThreeLevel> diseaseList;

        public int getDepartmentId() {
            return departmentId;
        }

        public void setDepartmentId(int departmentId) {
            this.departmentId = departmentId;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public List<ThreeLevel> getDiseaseList() {
            return diseaseList;
        }

        public void setDiseaseList(List<ThreeLevel> diseaseList) {
            this.diseaseList = diseaseList;
        }
    }

    /**
     * The same inner-class rule applies here. The enclosing instance is a QuestionType, not the
     * TwoLevel that lists this entry, and Java serialization writes that QuestionType along with
     * it.
     */
    public class ThreeLevel implements Serializable {
        private String diseaseName;

        private int diseaseType;

        private int doctorNum;

        public int getDiseaseType() {
            return diseaseType;
        }

        public void setDiseaseType(int diseaseType) {
            this.diseaseType = diseaseType;
        }

        public String getDiseaseName() {
            return diseaseName;
        }

        public void setDiseaseName(String diseaseName) {
            this.diseaseName = diseaseName;
        }

        public int getDoctorNum() {
            return doctorNum;
        }

        public void setDoctorNum(int doctorNum) {
            this.doctorNum = doctorNum;
        }
    }
}
