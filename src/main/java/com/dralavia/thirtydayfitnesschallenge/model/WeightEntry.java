package com.dralavia.thirtydayfitnesschallenge.model;

/**
 * One weight record: the weight (pounds in the store; the weight dialog hands it on in
 * kilograms), the height stored with it, and its day (local midnight, Clock.startOfDay).
 */
public class WeightEntry {
    public double height;
    public double weight;
    public long date;

    public WeightEntry(double height, double weight, long date) {
        this.height = height;
        this.weight = weight;
        this.date = date;
    }
}
