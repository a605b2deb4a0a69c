/*
 * Shows new landscapes as a vertical list of categories, each holding a horizontal row of square
 * thumbnails. onCreateView sets up the thumbnail loader, observes the view model's categories and
 * then asks it to load them. updateCategories() swaps the outer adapter's list and rebinds
 * everything. Each category row creates its own LandscapeAdapter on first bind, while all rows
 * share one RecycledViewPool. onResume and onStop call the view model, which applies its pending
 * notified flags.
 */
package yo.activity.guide;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

import app.runtime.AppLog;
import app.display.Point2F;
import yo.app.R;
import yo.host.ui.landscape.LandscapeCategory;
import yo.host.ui.landscape.LandscapeItem;
import yo.host.ui.landscape.thumbs.ItemSizeCalculator;
import yo.host.ui.landscape.thumbs.LandscapeThumbnailLoader;
import yo.host.ui.landscape.thumbs.PicassoHolder;

public class NewLandscapeFragment extends Fragment {

	RecyclerView categories;
	NewLandscapeViewModel viewModel;
	/**
	 * Starts true; onDestroyView passes it to thumbnailLoader.dispose().
	 */
	boolean pendingRefresh = true;
	private CategoryAdapter categoryAdapter;
	/**
	 * Side in pixels of each square thumbnail; onCreateView computes it from the activity.
	 */
	private int thumbSize;
	private LandscapeThumbnailLoader thumbnailLoader;
	/**
	 * Shared by every category's inner RecyclerView, so landscape holders can move between rows
	 * instead of being inflated per row.
	 */
	private RecyclerView.RecycledViewPool recycledPool = new RecyclerView.RecycledViewPool();

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.new_landscapes_fragment, container, false);

		PicassoHolder.init(Picasso.with(getActivity()));
		thumbSize = ItemSizeCalculator.computeItemSize(getActivity());
		thumbnailLoader = new LandscapeThumbnailLoader(getActivity());
		// The loader gets the same square size that onCreateViewHolder forces on each item.
		thumbnailLoader.setThumbSize(new Point2F(thumbSize, thumbSize));
		thumbnailLoader.changeEvents.add(new LandscapeSelectListener(this));

		categories = root.findViewById(R.id.categories);
		categories.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

		// ViewModelProviders scopes the view model to this fragment, so it outlives configuration
		// changes.
		viewModel = ViewModelProviders.of(this).get(NewLandscapeViewModel.class);
		viewModel.getCategories().observe(this, new LandscapeListObserver(this));

		// An empty list keeps the adapter valid before any categories arrive.
		categoryAdapter = new CategoryAdapter(Collections.emptyList());
		categories.setAdapter(categoryAdapter);

		// This runs after observe() so that a value set synchronously by loadCategories() still
		// reaches the observer.
		viewModel.loadCategories();
		return root;
	}

	@Override
	public void onDestroyView() {
		AppLog.info("NewLandscapeFragment", "onDestroyView");
		thumbnailLoader.dispose(this.pendingRefresh);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		viewModel.resume();
	}

	@Override
	public void onStop() {
		viewModel.stop();

		super.onStop();
	}

	/**
	 * Replaces the whole list and rebinds every row, with no diffing.
	 */
	final void updateCategories(List<LandscapeCategory> value) {
		this.categoryAdapter.categories = value;
		this.categoryAdapter.notifyDataSetChanged();
	}

	/**
	 * Outer adapter; each item is one category row with its own horizontal list.
	 */
	private class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

		private List<LandscapeCategory> categories;

		public CategoryAdapter(List<LandscapeCategory> categories) {
			this.categories = categories;
		}

		@Override
		public int getItemCount() {
			return categories.size();
		}

		@Override
		public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
			holder.bindCategory(position, categories.get(position));
		}

		@NonNull
		@Override
		public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.new_landscapes_category_view_item, parent, false);
			CategoryViewHolder landscapeViewHolder = new CategoryViewHolder(view);
			return landscapeViewHolder;
		}
	}

	/**
	 * Adapter for one category's row; the constructor argument replaces the empty default.
	 */
	private class LandscapeAdapter extends RecyclerView.Adapter<LandscapeViewHolder> {

		private List<LandscapeItem> landscapes = Collections.emptyList();

		public LandscapeAdapter(List<LandscapeItem> landscapes) {
			this.landscapes = landscapes;
		}

		@Override
		public void onBindViewHolder(@NonNull LandscapeViewHolder holder, int position) {
			holder.bindLandscape(position, landscapes.get(position));
		}

		@Override
		public int getItemCount() {
			return landscapes.size();
		}

		/**
		 * Used when a recycled category row is rebound to another category.
		 */
		public void setLandscapes(List<LandscapeItem> landscapes) {
			this.landscapes = landscapes;
			notifyDataSetChanged();
		}

		@NonNull
		@Override
		public LandscapeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.new_landscapes_landscape_view_item, parent, false);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// Forces each item to thumbSize by thumbSize so views match the size requested by the
			// loader.
			params.width = Math.round(thumbSize);
			params.height = Math.round(thumbSize);
			LandscapeViewHolder landscapeViewHolder = new LandscapeViewHolder(view);
			return landscapeViewHolder;
		}

	}

	/**
	 * The inner adapter is created on first bind and reused for later categories bound to this
	 * holder.
	 */
	class CategoryViewHolder extends RecyclerView.ViewHolder {
		final NewLandscapeFragment fragment = NewLandscapeFragment.this;

		private final TextView title;
		private final RecyclerView landscapeList;

		public CategoryViewHolder(@NonNull View itemView) {
			super(itemView);

			title = itemView.findViewById(R.id.title);
			landscapeList = itemView.findViewById(R.id.list);
			landscapeList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
			// The shared pool lets rows reuse each other's landscape views.
			landscapeList.setRecycledViewPool(recycledPool);
			landscapeList.addOnScrollListener(new LayoutFreezeScrollListener(this, NewLandscapeFragment.this));
		}

		public void bindCategory(int position, LandscapeCategory category) {
			title.setText(category.title);
			// A recycled holder keeps its adapter instance and only gets a new list.
			if (landscapeList.getAdapter() == null) {
				LandscapeAdapter landscapeAdapter = new LandscapeAdapter(category.items);
				landscapeList.setAdapter(landscapeAdapter);
			} else {
				((LandscapeAdapter) (landscapeList.getAdapter())).setLandscapes(category.items);
			}
		}

	}


	class LandscapeViewHolder extends RecyclerView.ViewHolder {
		final NewLandscapeFragment fragment = NewLandscapeFragment.this;

		private final ImageView thumbnail;

		public LandscapeViewHolder(@NonNull View itemView) {
			super(itemView);
			thumbnail = itemView.findViewById(R.id.thumbnail);
		}

		public void bindLandscape(int position, LandscapeItem landscape) {
			// TextUtils.isEmpty is true for null and for "", so both skip loading.
			if (!TextUtils.isEmpty(landscape.thumbnailUrl)) {
				thumbnailLoader.loadThumb(itemView.getContext(), position, landscape, thumbnail);
			}
			// The listener is replaced on each bind so it refers to the landscape bound now.
			itemView.setOnClickListener(new LandscapeClickListener(this, landscape));
		}
	}
}
