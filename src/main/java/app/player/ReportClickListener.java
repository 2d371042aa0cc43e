/*
 * Opens the report dialog for a square item, passing the activity, the square's mId and author
 * uid, and the fixed values 2 and 1001; 1001 is also the discussType that postLike sends.
 */
package app.player;

import android.view.View;

import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.TrStatic;

class ReportClickListener implements View.OnClickListener {

    final SquareBean square;

    @Override
    public void onClick(View view) {
        TrStatic.showReportDialog(adapter.presenter.activity, square.getmId(), 2, 1001, square.getUid());
    }

    final SquareAdapter adapter;

    ReportClickListener(SquareAdapter adapter, SquareBean squareBean) {
        this.adapter = adapter;
        this.square = squareBean;
    }
}
