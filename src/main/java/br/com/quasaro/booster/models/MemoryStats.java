/*
 * Plain holder for memory figures and last-activity values, set and read one field at a time with
 * no checks or computation.
 */
package br.com.quasaro.booster.models;

public class MemoryStats {
    /**
     * Memory amounts are kept as strings, so they cannot be added or compared numerically without
     * parsing them first.
     */
    private String totalMemory;
    private String usedMemory;
    private String freeMemory;
    /**
     * The only numeric field. Nothing here ties it to usedMemory or totalMemory, so whoever fills
     * the object must keep the three in agreement.
     */
    private int usedMemoryPercentage;
    /**
     * Stored exactly as given; the class applies no format to this value or to the other last-run
     * strings.
     */
    private String lastBoost;
    private String lastMemoryCleaned;

    private String lastCacheCleaned;

    public String getFreeMemory() {
        return freeMemory;
    }

    public String getLastBoost() {
        return lastBoost;
    }

    public String getLastCacheCleaned() {
        return lastCacheCleaned;
    }

    public String getLastMemoryCleaned() {
        return lastMemoryCleaned;
    }

    public String getTotalMemory() {
        return totalMemory;
    }

    public String getUsedMemory() {
        return usedMemory;
    }

    public int getUsedMemoryPercentage() {
        return usedMemoryPercentage;
    }

    public void setFreeMemory(String freeMemory) {
        this.freeMemory = freeMemory;
    }

    public void setLastBoost(String lastBoost) {
        this.lastBoost = lastBoost;
    }

    public void setLastCacheCleaned(String lastCacheCleaned) {
        this.lastCacheCleaned = lastCacheCleaned;
    }

    public void setLastMemoryCleaned(String lastMemoryCleaned) {
        this.lastMemoryCleaned = lastMemoryCleaned;
    }

    public void setTotalMemory(String totalMemory) {
        this.totalMemory = totalMemory;
    }

    public void setUsedMemory(String usedMemory) {
        this.usedMemory = usedMemory;
    }

    public void setUsedMemoryPercentage(int usedMemoryPercentage) {
        this.usedMemoryPercentage = usedMemoryPercentage;
    }
}
