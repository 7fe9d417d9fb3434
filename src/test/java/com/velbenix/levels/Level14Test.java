/*
 * Checks level 14, a walk-to-the-treasure map driven by accelerometer steps and orientation
 * headings, along with its StepDetector and Polygon helpers. phone() adds both sensors before any
 * level registers. startReachable restarts the level until the chest lies somewhere the dot can
 * reach, and walkToTreasure reads private map fields by reflection to aim each step at the chest.
 * Further tests cover sensor unregistering on destroy, chest placement across 200 draws, step
 * counting and polygon containment.
 */
package com.velbenix.levels;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;
import com.velbenix.R;
import com.velbenix.levels.level14.Point;
import com.velbenix.levels.level14.Polygon;
import com.velbenix.levels.level14.StepDetector;
import com.velbenix.levels.level14.StepListener;
import com.velbenix.levels.level14.StepsTrackerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

@RunWith(RobolectricTestRunner.class)
public class Level14Test {

    /**
     * Static and replaced by phone() at the start of each test, so one test never uses another's
     * sensors.
     */
    static ShadowSensorManager sensors;
    static Sensor accelerometer, orientation;

    /** The phone's sensors, present before the level registers. */
    static void phone() {
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        sensors.addSensor(accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
    }

    static void send(Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
    }

    /** Starts the level again while its chest lies by the bottom or right wall, where the dot cannot get to it. */
    static LevelActivity startReachable(int number) {
        // No limit on attempts; each rejected run is paused, stopped and destroyed so its
        // listeners are gone before the next start.
        while (true) {
            ActivityController<LevelActivity> run = LevelRun.controller(number).setup();
            LevelRun.idle(0);
            StepsTrackerView map = run.get().findViewById(R.id.stepsMap);
            android.graphics.Point t = ReflectionHelpers.getField(map, "treasure");
            // Accepts the run only if the chest is more than 90 px above the bottom and 40 px left
            // of the right edge.
            if (t.y < map.getHeight() - 90 && t.x < map.getWidth() - 40) {
                return run.get();
            }
            run.pause().stop().destroy();
        }
    }

    /** Turns toward the treasure before each step until the map marks it reached. */
    static void walkToTreasure(LevelActivity level) {
        StepsTrackerView map = level.findViewById(R.id.stepsMap);
        android.graphics.Point t = ReflectionHelpers.getField(map, "treasure");
        List<android.graphics.Point> path = ReflectionHelpers.getField(map, "points");
        // At most 40 steps, stopping early once the fragment's alreadyCompleted is set.
        for (int i = 0; i < 40 && !LevelRun.fragment(level).alreadyCompleted; i++) {
            android.graphics.Point p = path.get(path.size() - 1);
            // Heading in degrees is atan2 of the newest path point minus the chest; adding 360
            // moves the range to 180..540. A point at (100,200) with the chest at (100,100) gives
            // atan2(100,0) = 90, sent as 450.
            send(orientation, (float) Math.toDegrees(Math.atan2(p.y - t.y, p.x - t.x)) + 360, 0, 0);
            // A spike to z 16 with y 3, then back to rest at 9.8, is one step for the level.
            send(accelerometer, 0, 3, 16);
            send(accelerometer, 0, 0, 9.8f);
        }
        // One second of looper time lets the level react to the last step.
        LevelRun.idle(1000);
    }

    @Test
    public void walkingToTheChestCompletes() {
        phone();
        LevelActivity level = startReachable(14);
        walkToTreasure(level);
        assertTrue(LevelRun.completed(level));
    }

    @Test
    public void leavingTheLevelStopsItsSensors() {
        phone();
        ActivityController<LevelActivity> run = LevelRun.controller(14).setup();
        LevelRun.idle(0);
        // The level's fragment is itself the SensorEventListener, and after destroy it must no
        // longer be registered.
        SensorEventListener level = (SensorEventListener) LevelRun.fragment(run.get());
        run.pause().stop().destroy();
        assertFalse(sensors.hasListener(level));
    }

    @Test
    public void theChestLiesWhereTheDotCanReach() {
        phone();
        StepsTrackerView map = LevelRun.start(14).findViewById(R.id.stepsMap);
        for (int i = 0; i < 200; i++) {
            // Places a new chest, as each start of the level does.
            ReflectionHelpers.setField(map, "treasure", null);
            // Calls the private init with the laid-out width and height through reflection.
            ReflectionHelpers.callInstanceMethod(map, "init", from(int.class, map.getWidth()), from(int.class, map.getHeight()));
            android.graphics.Point t = ReflectionHelpers.getField(map, "treasure");
            // The walls keep the dot above height - 75; the win area reaches 50 above the chest.
            assertTrue(t.y - 50 < map.getHeight() - 75);
        }
    }

    @Test
    public void aStepIsOnePeakPastTheSensitivity() {
        StepDetector detector = new StepDetector();
        detector.setSensitivity(5);
        final int[] steps = {0};
        detector.addStepListener(new StepListener() {
            public void onStep() { steps[0]++; }
            public void passValue() { }
        });
        Sensor a = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // A count of 1 means the bump to 14, only 4.2 above 9.8, is ignored, while the 16, 17, 15
        // run, which peaks 7.2 above 9.8, counts once.
        for (float z : new float[]{9.8f, 14, 9.8f, 16, 17, 15, 9.8f, 9.8f}) {
            detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(a).setValues(new float[]{0, 0, z}).build());
        }
        assertEquals(1, steps[0]);
    }

    @Test
    public void theWinAreaLeavesOutItsCutCorner() {
        // A quadrilateral with its top-left corner pushed in to (90,90): (60,60) falls in the
        // cut-off corner and (160,100) lies right of x=150, so both are outside.
        Polygon area = new Polygon.Builder().addVertex(new Point(90, 90)).addVertex(new Point(150, 50))
                .addVertex(new Point(150, 150)).addVertex(new Point(50, 150)).build();
        assertTrue(area.contains(new Point(100, 100)));
        assertFalse(area.contains(new Point(60, 60)));
        assertFalse(area.contains(new Point(160, 100)));
    }
}
