/*
 * Lists map points of interest as rows with a name and an address, and posts a tapped row's
 * position on the RxEvents bus. Each bind trims the item's name and address, then chooses which
 * views to show from which of the two are blank. A row's click listener stores only the position.
 * On click it passes a closure to EventHandler.logClick, and that closure runs handleClick.
 * handleClick passes another closure to onInteractionEvent, whose run posts the position under
 * "selectedSearchLocation".
 */
package com.cyrotec.app.mass.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.cyrotec.app.fetchers.api.EventHandler;
import com.cyrotec.app.mass.search.R;
import com.cyrotec.app.mass.util.RecyclerViewHolderUtil;
import com.cyrotec.app.plugin.common.adapter.CommonRecyclerAdapter;
import com.cyrotec.app.rxbus.RxEvents;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class LocationPoiAdapter extends CommonRecyclerAdapter {
    private int position;

    public LocationPoiAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayouId() {
        // Row layout for each item; getItemView finds the row's views by id within it.
        return R.layout.view_location_select_poi;
    }

    @Override
    protected void getItemView(RecyclerViewHolderUtil holder, final int position1) {
        RelativeLayout rl_location_select_poi = (RelativeLayout) holder.getView(R.id.rl_location_select_poi);
        TextView mPoiName = (TextView) holder.getView(R.id.poi_name);
        TextView mPoiAddress = (TextView) holder.getView(R.id.poi_address);

        PoiInfo poiInfo = (PoiInfo) getItem(position1);
        // Trimming writes back into the PoiInfo, so later readers of the item see the trimmed
        // text; a null name or address stays null and counts as blank below.
        poiInfo.name = poiInfo.name == null ? null : poiInfo.name.trim();
        poiInfo.address = poiInfo.address == null ? null : poiInfo.address.trim();
        // All three views are reset to visible on each bind so that a GONE set for an earlier item
        // does not carry over when the same views are bound again.
        rl_location_select_poi.setVisibility(View.VISIBLE);
        mPoiName.setVisibility(View.VISIBLE);
        mPoiAddress.setVisibility(View.VISIBLE);
        // Both present shows both texts. One blank shows the other in the name view and hides the
        // address view. Both blank hides the whole row. Example: name "Park" with address "" gives
        // the single line "Park". Name "" with address " 5 Road " shows "5 Road" after trimming.
        if (TextUtils.isEmpty(poiInfo.name) || TextUtils.isEmpty(poiInfo.address)) {
            if (TextUtils.isEmpty(poiInfo.name) && TextUtils.isEmpty(poiInfo.address)) {
                // The row is hidden but the item stays in the data, so later items keep their
                // positions.
                rl_location_select_poi.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(poiInfo.address)) {
                    mPoiName.setText(poiInfo.name);
                    mPoiAddress.setVisibility(View.GONE);
                } else if (TextUtils.isEmpty(poiInfo.name)) {
                    mPoiName.setText(poiInfo.address);
                    mPoiAddress.setVisibility(View.GONE);
                }
            }
        } else {
            mPoiName.setText(poiInfo.name);
            mPoiAddress.setText(poiInfo.address);
        }

        // Only the position is captured, not the PoiInfo; whoever receives the event gets just the
        // index.
        rl_location_select_poi.setOnClickListener(PoiClickListener.create(position1));

    }

    public void setPosition(int position) {
        this.position = position;
    }

    static final class PoiClickListener implements View.OnClickListener {
        /**
         * Adapter position from the bind that created this listener; it is the only data a click
         * carries.
         */
        private final int position;
        /**
         * Built once in the static initializer and reused as the static part of every onClick join
         * point.
         */
        private static JoinPoint.StaticPart pointcut;

        static {
            initPointcut();
        }

        private PoiClickListener(int position) {
            this.position = position;
        }

        /**
         * Each call returns a new listener; the constructor is private, so this is the way to make
         * one.
         */
        public static View.OnClickListener create(int position) {
            return new PoiClickListener(position);
        }

        private static void initPointcut() {
            Factory factory = new Factory("<Unknown>", PoiClickListener.class);
            pointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cyrotec.app.mass.search.adapter.LocationPoiAdapter$PoiClickListener", "android.view.View", "arg0", "", "void"), 0);
        }

        static final void executeClick(PoiClickListener listener, View view, JoinPoint joinPoint) {
            // Posts the position, boxed as an Integer, under the "selectedSearchLocation" key; the
            // view and join point are not used.
            RxEvents.getInstance().post("selectedSearchLocation", listener.position);
        }

        static final void handleClick(PoiClickListener listener, View view, JoinPoint joinPoint) {
            EventHandler handler = EventHandler.aspectOf();
            Object[] closureArgs = new Object[]{listener, view, joinPoint};
            // Middle stage, run only from HandleClickClosure: hands the final stage to
            // onInteractionEvent.
            handler.onInteractionEvent((new ExecuteClickClosure(closureArgs)).linkClosureAndJoinPoint(69648));
        }

        // The click is routed through the EventHandler aspect, which logs it before posting the selection.
        public void onClick(View view) {
            try {
                // The join point names this listener as both the executing object and the target,
                // with the clicked view as its argument.
                JoinPoint joinPoint = Factory.makeJP(pointcut, this, this, view);
                EventHandler handler = EventHandler.aspectOf();
                Object[] closureArgs = new Object[]{this, view, joinPoint};
                handler.logClick((new HandleClickClosure(closureArgs)).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                // Checked throwables from the handler leave onClick unwrapped.
                throw sneakyThrow(throwable);
            }
        }

        // Rethrows any throwable without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        /**
         * run ignores its parameter and reads the listener, view and join point from the state
         * array filled by the constructor, in that order.
         */
        public static class ExecuteClickClosure extends AroundClosure {
            public ExecuteClickClosure(Object[] args) {
                super(args);
            }

            public Object run(Object[] args) {
                executeClick((PoiClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
                return null;
            }
        }

        /**
         * Uses the same state order, but its run starts the middle stage.
         */
        public static class HandleClickClosure extends AroundClosure {
            public HandleClickClosure(Object[] args) {
                super(args);
            }

            public Object run(Object[] args) {
                handleClick((PoiClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
                return null;
            }
        }
    }
}
