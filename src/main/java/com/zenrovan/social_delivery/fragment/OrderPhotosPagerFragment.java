package com.zenrovan.social_delivery.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrovan.social_delivery.R;
import com.zenrovan.social_delivery.helper.ParseFileHelper;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.zalnomex.android.utils.WSDDialog;

/**
 * One pager page for a single Photo. The position is fixed when the page is created, which is why
 * the parent rebuilds the adapter after each removal.
 */
public class OrderPhotosPagerFragment extends Fragment implements
		View.OnClickListener {
	private ParseObject mData;
	private OrderPhotosFragment mParent;
	private int mPosition;

	/**
	 * The fields are set directly rather than through arguments, so they are not restored if the
	 * system recreates this fragment; such a page removes itself in onCreateView.
	 */
	public static OrderPhotosPagerFragment newInstance(ParseObject data, OrderPhotosFragment parent, int position) {
		OrderPhotosPagerFragment f = new OrderPhotosPagerFragment();
		f.mData = data;
		f.mParent = parent;
		f.mPosition = position;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A page the system recreated has lost its photo and parent, so it shows nothing and goes;
		// the parent's pager makes its pages again once the photos have loaded.
		if (mData == null) {
			getFragmentManager().beginTransaction().remove(this).commit();
			return null;
		}
		View view = inflater.inflate(R.layout.grid_item_order_photo, container, false);
		ParseFileHelper.getDataInBackground(mData.getParseFile("photo"), (ImageView) view.findViewById(R.id.imgThumbnail));

		// The delete and add controls are only wired and shown when the current user is the
		// Photo's author. The author must be fetched with the photo for this lookup to work.
		if (ParseUser.getCurrentUser().getObjectId().equals(mData.getParseObject("author").getObjectId())) {
			view.findViewById(R.id.content).setVisibility(View.VISIBLE);
			view.findViewById(R.id.btnPhoto).setOnClickListener(this);
			view.findViewById(R.id.btnDelete).setOnClickListener(this);
		} else {
			view.findViewById(R.id.content).setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onClick(View view) {
		if (ParseUser.getCurrentUser().getObjectId().equals(mData.getParseObject("author").getObjectId())) {
			switch (view.getId()) {
				case R.id.btnDelete:
					WSDDialog.showAlert(getActivity(), null, "¿Desea borrar esta foto?", "Aceptar", "Cancelar", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							final ProgressDialog progress = WSDDialog.showProgressDialog(getActivity(), null, "borrando...");

							mData.deleteInBackground(new DeleteCallback() {
								@Override
								public void done(ParseException e) {
									progress.dismiss();
									// The parent removes the item at the stored position once the
									// delete succeeded; a failed delete keeps it and says so.
									if (e != null) {
										WSDDialog.showAlert(getActivity(), "Aviso", "Ocurrio un error. No se ha podido borrar su foto", null, "Aceptar", null, null);
									} else {
										mParent.removeItemAt(mPosition);
									}
								}
							});
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					break;
				case R.id.btnPhoto:
					mParent.showPictureSource();
					break;
			}
		}
	}
}
