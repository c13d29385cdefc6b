/*
 * Describes a JSON document with two top-level objects, "metadata" and "record", as nested plain
 * classes that Gson fills by reflection. Gson matches each JSON key to the field of the same name,
 * or to the name given in SerializedName. The record side nests a top bar, a hero, six sections, a
 * title group and a carousel list, each as a static inner class with only getters and setters, so
 * no class holds logic, validation or shared state. A key missing from the input leaves its field
 * at the Java default: null for strings, objects and the list, and false for the booleans.
 * HttpUtils' entity methods can parse a response body into this type when given DataBean.class.
 */
package com.ralrivik.ronzhina.httpbean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Root of the parsed document. Gson sets the private fields directly rather than through the
 * setters, so renaming a field changes which JSON key it reads, while renaming a getter or setter
 * does not.
 */
public class DataBean {
    /**
     * Stays null when the input has no "metadata" key, so callers must check it before reading id,
     * name or the other values.
     */
    private MetadataBean metadata;
    /**
     * Holds the same "record" object that JsonDataProcessor.formatRecord pulls out as text; here
     * it is mapped into typed fields instead.
     */
    private RecordBean record;

    public MetadataBean getMetadata() {
        return metadata;
    }
    public RecordBean getRecord() {
        return record;
    }
    public void setMetadata(MetadataBean metadata) {
        this.metadata = metadata;
    }
    public void setRecord(RecordBean record) {
        this.record = record;
    }

    /**
     * Descriptive data about the stored document, kept apart from the record content it travels
     * with.
     */
    public static class MetadataBean {
        private String id;
        /**
         * Kept as the raw string from the JSON; nothing here parses it into a date type, so any
         * comparison or formatting is left to the caller.
         */
        private String createdAt;
        /**
         * The JSON key is "private", which cannot be a Java field name because it is a keyword, so
         * the annotation binds that key to this field.
         */
        @SerializedName("private")
        private boolean privateX;
        private String name;

        public String getId() {
            return id;
        }
        public String getCreatedAt() {
            return createdAt;
        }
        /**
         * Reports false both when the JSON says false and when the key is absent, because a
         * primitive boolean cannot tell the two apart.
         */
        public boolean isPrivateX() {
            return privateX;
        }
        public String getName() {
            return name;
        }
        public void setId(String id) {
            this.id = id;
        }
        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }
        public void setPrivateX(boolean privateX) {
            this.privateX = privateX;
        }
        public void setName(String name) {
            this.name = name;
        }
    }


    /**
     * Content of the record; each of its five parts is parsed independently, so one part can be
     * null while the others are filled.
     */
    public static class RecordBean {
        private TopBarBean topBar;
        private HeroBean hero;
        private SectionsBean sections;
        /**
         * Starts with a capital letter, so under Gson's default naming it reads the JSON key
         * "TitleName" exactly; a lowercase "titleName" key in the input would not reach it.
         */
        private TitleNameBean TitleName;
        /**
         * Keeps the order of the JSON array; it is null when the key is absent, and an empty list
         * when the JSON gives an empty array.
         */
        private List<CarouselBean> carousel;

        /**
         * Returns the stored list itself rather than a copy, so changes made through the result
         * alter this bean.
         */
        public List<CarouselBean> getCarousel() {
            return carousel;
        }
        public HeroBean getHero() {
            return hero;
        }
        public SectionsBean getSections() {
            return sections;
        }
        public TitleNameBean getTitleName() {
            return TitleName;
        }
        public TopBarBean getTopBar() {
            return topBar;
        }
        public void setCarousel(List<CarouselBean> carousel) {
            this.carousel = carousel;
        }
        public void setHero(HeroBean hero) {
            this.hero = hero;
        }
        public void setSections(SectionsBean sections) {
            this.sections = sections;
        }
        public void setTitleName(TitleNameBean TitleName) {
            this.TitleName = TitleName;
        }
        public void setTopBar(TopBarBean topBar) {
            this.topBar = topBar;
        }

        /**
         * Top bar texts: a title and the label of a help button, both plain strings with no
         * defaults.
         */
        public static class TopBarBean {
            private String appTitle;
            private String helpButtonLabel;

            public String getAppTitle() {
                return appTitle;
            }
            public String getHelpButtonLabel() {
                return helpButtonLabel;
            }
            public void setAppTitle(String appTitle) {
                this.appTitle = appTitle;
            }
            public void setHelpButtonLabel(String helpButtonLabel) {
                this.helpButtonLabel = helpButtonLabel;
            }
        }

        /**
         * Hero part; only a subtitle is read, and any other keys in the JSON hero object are
         * ignored by Gson.
         */
        public static class HeroBean {
            private String subtitle;

            public String getSubtitle() {
                return subtitle;
            }
            public void setSubtitle(String subtitle) {
                this.subtitle = subtitle;
            }
        }

        /**
         * Groups six named sections; each is a separate object in the JSON, and a missing one
         * leaves only its own field null.
         */
        public static class SectionsBean {
            private OverviewBean overview;
            private CtaPomodoroBean ctaPomodoro;
            private LearningBean learning;
            private TodayTasksBean todayTasks;
            private QuickNotesBean quickNotes;
            private TipsBean tips;

            public CtaPomodoroBean getCtaPomodoro() {
                return ctaPomodoro;
            }
            public LearningBean getLearning() {
                return learning;
            }
            public OverviewBean getOverview() {
                return overview;
            }
            public QuickNotesBean getQuickNotes() {
                return quickNotes;
            }
            public TipsBean getTips() {
                return tips;
            }
            public TodayTasksBean getTodayTasks() {
                return todayTasks;
            }
            public void setCtaPomodoro(CtaPomodoroBean ctaPomodoro) {
                this.ctaPomodoro = ctaPomodoro;
            }
            public void setLearning(LearningBean learning) {
                this.learning = learning;
            }
            public void setOverview(OverviewBean overview) {
                this.overview = overview;
            }
            public void setQuickNotes(QuickNotesBean quickNotes) {
                this.quickNotes = quickNotes;
            }
            public void setTips(TipsBean tips) {
                this.tips = tips;
            }
            public void setTodayTasks(TodayTasksBean todayTasks) {
                this.todayTasks = todayTasks;
            }

            /**
             * Overview section: a title plus the label of its main action.
             */
            public static class OverviewBean {
                private String title;
                private String primaryActionLabel;

                public String getPrimaryActionLabel() {
                    return primaryActionLabel;
                }
                public String getTitle() {
                    return title;
                }
                public void setPrimaryActionLabel(String primaryActionLabel) {
                    this.primaryActionLabel = primaryActionLabel;
                }
                public void setTitle(String title) {
                    this.title = title;
                }
            }

            /**
             * Holds a single label string; JSON keys in this object other than "label" are
             * dropped.
             */
            public static class CtaPomodoroBean {
                private String label;

                public String getLabel() {
                    return label;
                }
                public void setLabel(String label) {
                    this.label = label;
                }
            }

            /**
             * Learning section: a title, the title and subtitle of one entry, a description and a
             * label for showing more.
             */
            public static class LearningBean {
                private String title;
                private String entryTitle;
                private String entrySubtitle;
                private String description;
                private String moreLabel;

                public String getDescription() {
                    return description;
                }
                public String getEntrySubtitle() {
                    return entrySubtitle;
                }
                public String getEntryTitle() {
                    return entryTitle;
                }
                public String getMoreLabel() {
                    return moreLabel;
                }
                public String getTitle() {
                    return title;
                }
                public void setDescription(String description) {
                    this.description = description;
                }
                public void setEntrySubtitle(String entrySubtitle) {
                    this.entrySubtitle = entrySubtitle;
                }
                public void setEntryTitle(String entryTitle) {
                    this.entryTitle = entryTitle;
                }
                public void setMoreLabel(String moreLabel) {
                    this.moreLabel = moreLabel;
                }
                public void setTitle(String title) {
                    this.title = title;
                }
            }

            /**
             * Today's tasks section; the empty title and subtitle are separate strings from the
             * normal title, so the JSON supplies the text for the empty case as well.
             */
            public static class TodayTasksBean {
                private String title;
                private String emptyTitle;
                private String emptySubtitle;
                private String moreLabel;

                public String getEmptySubtitle() {
                    return emptySubtitle;
                }
                public String getEmptyTitle() {
                    return emptyTitle;
                }
                public String getMoreLabel() {
                    return moreLabel;
                }
                public String getTitle() {
                    return title;
                }
                public void setEmptySubtitle(String emptySubtitle) {
                    this.emptySubtitle = emptySubtitle;
                }
                public void setEmptyTitle(String emptyTitle) {
                    this.emptyTitle = emptyTitle;
                }
                public void setMoreLabel(String moreLabel) {
                    this.moreLabel = moreLabel;
                }
                public void setTitle(String title) {
                    this.title = title;
                }
            }

            /**
             * Same five-string shape as TodayTasksBean but a separate class, so the two sections
             * can change independently without affecting each other's parsing.
             */
            public static class QuickNotesBean {
                private String title;
                private String emptyTitle;
                private String emptySubtitle;
                private String moreLabel;

                public String getEmptySubtitle() {
                    return emptySubtitle;
                }
                public String getEmptyTitle() {
                    return emptyTitle;
                }
                public String getMoreLabel() {
                    return moreLabel;
                }
                public String getTitle() {
                    return title;
                }
                public void setEmptySubtitle(String emptySubtitle) {
                    this.emptySubtitle = emptySubtitle;
                }
                public void setEmptyTitle(String emptyTitle) {
                    this.emptyTitle = emptyTitle;
                }
                public void setMoreLabel(String moreLabel) {
                    this.moreLabel = moreLabel;
                }
                public void setTitle(String title) {
                    this.title = title;
                }
            }

            /**
             * Tips section: a title, an empty-state title and a label for changing the tip; unlike
             * the two sections above it has no subtitle or more label.
             */
            public static class TipsBean {
                private String title;
                private String emptyTitle;
                private String changeLabel;

                public String getChangeLabel() {
                    return changeLabel;
                }
                public String getEmptyTitle() {
                    return emptyTitle;
                }
                public String getTitle() {
                    return title;
                }
                public void setChangeLabel(String changeLabel) {
                    this.changeLabel = changeLabel;
                }
                public void setEmptyTitle(String emptyTitle) {
                    this.emptyTitle = emptyTitle;
                }
                public void setTitle(String title) {
                    this.title = title;
                }
            }
        }

        /**
         * Nine string fields, each filled from the JSON key with exactly its own name; keys
         * outside these nine are not kept.
         */
        public static class TitleNameBean {
            private String indexB;
            private String indexO;
            private String indexH;
            private String indexW;
            private String indexR;
            private String indexM;
            private String indexS;
            private String indexY;
            private String indexV;

            public String getIndexB() {
                return indexB;
            }
            public String getIndexH() {
                return indexH;
            }
            public String getIndexM() {
                return indexM;
            }
            public String getIndexO() {
                return indexO;
            }
            public String getIndexR() {
                return indexR;
            }
            public String getIndexS() {
                return indexS;
            }
            public String getIndexV() {
                return indexV;
            }
            public String getIndexW() {
                return indexW;
            }
            public String getIndexY() {
                return indexY;
            }
            public void setIndexB(String indexB) {
                this.indexB = indexB;
            }
            public void setIndexH(String indexH) {
                this.indexH = indexH;
            }
            public void setIndexM(String indexM) {
                this.indexM = indexM;
            }
            public void setIndexO(String indexO) {
                this.indexO = indexO;
            }
            public void setIndexR(String indexR) {
                this.indexR = indexR;
            }
            public void setIndexS(String indexS) {
                this.indexS = indexS;
            }
            public void setIndexV(String indexV) {
                this.indexV = indexV;
            }
            public void setIndexW(String indexW) {
                this.indexW = indexW;
            }
            public void setIndexY(String indexY) {
                this.indexY = indexY;
            }
        }

        /**
         * One carousel entry; entries arrive in array order and each maps its keys to these eight
         * fields.
         */
        public static class CarouselBean {
            private String id;
            private String icon;
            private String title;
            private String description;
            /**
             * A plain string, with no link to any other field checked here.
             */
            private String slotId;
            /**
             * Stored as given in the JSON; no colour parsing or format check happens in this
             * class.
             */
            private String backgroundColor;
            private String backgroundImage;
            /**
             * Primitive, so an entry whose JSON lacks "disable" reads as false, the same as an
             * explicit false.
             */
            private boolean disable;

            public String getBackgroundColor() {
                return backgroundColor;
            }
            public String getBackgroundImage() {
                return backgroundImage;
            }
            public String getDescription() {
                return description;
            }
            public String getIcon() {
                return icon;
            }
            public String getId() {
                return id;
            }
            public String getSlotId() {
                return slotId;
            }
            public String getTitle() {
                return title;
            }
            /**
             * Follows the "is" prefix used for boolean getters; Gson maps the field itself, so
             * this name does not affect parsing.
             */
            public boolean isDisable() {
                return disable;
            }
            public void setBackgroundColor(String backgroundColor) {
                this.backgroundColor = backgroundColor;
            }
            public void setBackgroundImage(String backgroundImage) {
                this.backgroundImage = backgroundImage;
            }
            public void setDescription(String description) {
                this.description = description;
            }
            public void setDisable(boolean disable) {
                this.disable = disable;
            }
            public void setIcon(String icon) {
                this.icon = icon;
            }
            public void setId(String id) {
                this.id = id;
            }
            public void setSlotId(String slotId) {
                this.slotId = slotId;
            }
            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
