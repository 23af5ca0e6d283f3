package app.geocode;

import app.address.GeoLocation;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Orders points as a loop around their least-squares line: first the points above the line from
 * west to east, then those below it from east to west.
 */
public class PointSorter {

    /**
     * Rotates each point by -atan(a) about (0, intercept), so the fitted line becomes horizontal.
     * sortKey is the position along the line, and score is the height above it plus intercept, so
     * score > intercept means above the line. The same objects are returned with both fields
     * overwritten.
     */
    ArrayList rotatePoints(double a, double intercept, ArrayList points){
        //stores points after rotation:
        ArrayList rotPoints = new ArrayList<GeoLocation>();

        //calculate rotation angle and cos/sin values:
        double angle = Math.atan(a) * -1;
        double sinA = Math.sin(angle);
        double cosA = Math.cos(angle);

        //perform the rotations:
        for (Object obj: points) {
            GeoLocation p = (GeoLocation) obj;
            double x = p.longitudeNumber;
            double y = p.latitudeNumber - intercept;
            p.sortKey = x * cosA - y * sinA;
            p.score = x * sinA + y * cosA + intercept;

            //add processed point to the array:
            rotPoints.add(p);
        }

        return rotPoints;
    }

    public ArrayList sortPoints(ArrayList points){
        double[] lsrl = fitLine(points);  // [linear regression slope, intercept]
        // linear regression slope:
        double a = lsrl[0];
        // intercept:
        double intercept = lsrl[1];

        ArrayList upperWest = new ArrayList<GeoLocation>();
        ArrayList upperEast = new ArrayList<GeoLocation>();
        ArrayList lowerWest = new ArrayList<GeoLocation>();
        ArrayList lowerEast = new ArrayList<GeoLocation>();
        ArrayList upperPoints= new ArrayList<GeoLocation>();
        ArrayList lowerPoints = new ArrayList<GeoLocation>();
        GeoLocation p0 = null;  //vertex 0 (used as starting point of the result array)

        //rotate all points
        ArrayList rotPoints = rotatePoints(a, intercept, points);

        //separate points into upper and lower hemisphere:
        double upperSum = 0, lowerSum = 0;
        for (Object obj: rotPoints) {
            GeoLocation p = (GeoLocation) obj;
            // Extras must be non-empty. If several extras start with "0", the last such point
            // becomes the start.
            if (Character.toString(p.getExtras().charAt(0)).equalsIgnoreCase("0")){
                p0 = p;
            }

            if (p.getScore() > intercept){
                //upper hemisphere, sum up the rotated x values:
                upperSum = upperSum + p.sortKey;
                upperPoints.add(p);
            } else {
                //lower hemisphere, sum up the rotated x values:
                lowerSum = lowerSum + p.sortKey;
                lowerPoints.add(p);
            }
        }

        // An empty half divides by zero and gives NaN, but its loop below then has nothing to
        // place.
        double upperAvg = (upperSum / upperPoints.size());
        double lowerAvg = (lowerSum / lowerPoints.size());

        //divides the four quarters (above/below and east/west)
        for (Object obj: upperPoints) {
            GeoLocation p = (GeoLocation) obj;
            if (p.getSortKey() < upperAvg) {
                upperWest.add(p);
            } else {
                upperEast.add(p);
            }
        }

        for (Object obj: lowerPoints) {
            GeoLocation p = (GeoLocation) obj;
            if (p.getSortKey() < lowerAvg){
                lowerWest.add(p);
            } else {
                lowerEast.add(p);
            }
        }

        //sort each quarter by the natural order of GeoLocation:
        Collections.sort(upperWest);
        Collections.sort(upperEast);
        Collections.sort(lowerWest);
        Collections.sort(lowerEast);

        //joins all quarters into one array again:
        ArrayList result = new ArrayList<GeoLocation>();

        result.addAll(upperWest);
        result.addAll(upperEast);
        // The lower quarters are added in reverse, so the order continues around the loop back to
        // the west.
        for(int i = lowerEast.size()-1; i >= 0; i --){
            result.add(lowerEast.get(i));
        }
        for(int i = lowerWest.size()-1; i >= 0; i --){
            result.add(lowerWest.get(i));
        }

        if(p0 == null){
            return result;
        } else{
            // start the result at vertex 0
            int p0Index =result.indexOf(p0);
            ArrayList startFirst  =  new ArrayList<GeoLocation>();
            for (int i = p0Index; i < result.size(); i ++){
                startFirst.add(result.get(i));
            }
            for (int i = 0; i < p0Index; i ++){
                startFirst.add(result.get(i));
            }
            return startFirst;
        }

    }


    // least-squares line through the points: returns {slope, intercept}
    double[] fitLine(ArrayList points)
    {
        double sum_x = 0;
        double sum_y = 0;
        double sum_xy = 0;
        double sum_x_squared = 0;

        for (Object obj: points)
        {
            GeoLocation p = (GeoLocation) obj;
            sum_x = sum_x + p.getLongitudeNumber();
            sum_y = sum_y + p.getLatitudeNumber();
            sum_x_squared = sum_x_squared + p.getLongitudeNumber() * p.getLongitudeNumber();
            sum_xy = sum_xy + p.getLatitudeNumber() * p.getLongitudeNumber();
        }

        // Slope is (nΣxy − ΣxΣy)/(nΣx² − (Σx)²), with x as longitude and y as latitude. For (0,0),
        // (1,1), (2,2) the slope is (15 − 9)/(15 − 9) = 1 and the intercept is (15 − 15)/6 = 0.
        // One point, or points all on one longitude, make the denominator 0 and give NaN or
        // infinite values.
        double a = ((points.size() * sum_xy) - (sum_x * sum_y))
                /(( points.size() * sum_x_squared) - (sum_x * sum_x));

        double sum_all = (sum_x_squared * sum_y) - (sum_x * sum_xy);

        double b = (sum_all) / ((points.size() * sum_x_squared) - (sum_x * sum_x));

        double[] ret = {a, b};
        return ret;
    }
}
